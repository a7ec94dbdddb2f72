package com.baidu.newbridge.activity.login.view

import android.content.Context
import android.telephony.TelephonyManager
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.yuexia.R

/**
 * The carrier one-key login entry: the SIM's carrier (operator "CM", "CU" or "CT") and its
 * name. One-key login needs the carrier's login SDK, which this build does not have, so the
 * view stays hidden and the agreement text shows no carrier terms.
 */
class OneKeyLoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The SIM's carrier: "CM" China Mobile, "CU" China Unicom, "CT" China Telecom, or null.
     */
    val operator: String? = operatorOf(
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator
    )

    init {
        orientation = VERTICAL
        visibility = GONE
        inflate(context, R.layout.view_one_key_login, this)
        findViewById<TextView>(R.id.operatorTv).text = when (operator) {
            "CM" -> "中国移动认证"
            "CU" -> "中国联通认证"
            "CT" -> "天翼账号认证"
            else -> ""
        }
    }

    companion object {
        fun operatorOf(simOperator: String?): String? = when (simOperator) {
            "46000", "46002", "46004", "46007", "46008" -> "CM"
            "46001", "46006", "46009" -> "CU"
            "46003", "46005", "46011" -> "CT"
            else -> null
        }
    }
}
