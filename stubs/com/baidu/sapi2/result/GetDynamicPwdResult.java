// Stand-in for the Baidu passport (sapi2) SDK's result of sending an SMS code.
package com.baidu.sapi2.result;

public class GetDynamicPwdResult extends SapiResult {
}
