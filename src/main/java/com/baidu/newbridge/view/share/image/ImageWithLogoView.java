/*
 * Renders a share card into a bitmap without showing it. getBitmapWithLogo fills in the image,
 * name, description and logo, and sizes the image to a fixed width that keeps the bitmap's ratio.
 * It then measures, lays out and draws the whole view into a new bitmap for the callback.
 * setBgColor and setQrCode change the card, so they must be called before it to appear in the
 * picture.
 */
package com.baidu.newbridge.view.share.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.crm.customui.baseview.BaseLinearView;
import com.baidu.newbridge.BitmapLoadCallback;
import com.baidu.newbridge.DensityUtil2;
import com.baidu.yuexia.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a share picture off screen: the image, under it the name and description beside the app
 * logo, and a QR code of the share link when one is set. The view is laid out at a fixed width
 * and drawn into a new bitmap; the image given is not changed.
 */
public class ImageWithLogoView extends BaseLinearView {
    /**
     * Card width in dp; the image fills this whole width.
     */
    private static final int WIDTH_DP = 300;
    /**
     * Side of the QR code in dp, converted to pixels for each code made.
     */
    private static final int QR_DP = 56;

    private ImageView imageIv;
    private TextView nameTv;
    private TextView desTv;
    private ImageView logoIv;
    private ImageView qrIv;

    public ImageWithLogoView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(Context context) {
        return R.layout.view_image_with_logo;
    }

    @Override
    protected void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.share_card_bg));
        imageIv = findViewById(R.id.image_iv);
        nameTv = findViewById(R.id.name_tv);
        desTv = findViewById(R.id.des_tv);
        logoIv = findViewById(R.id.logo_iv);
        qrIv = findViewById(R.id.qr_iv);
    }

    /**
     * "#RRGGBB" behind the texts; an empty or unparsable colour keeps the layout's.
     */
    public void setBgColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            // parseColor throws IllegalArgumentException on text it cannot read, such as "#12",
            // which the catch below absorbs.
            setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            // keeps the default background
        }
    }

    /**
     * Adds a QR code of the link to the picture; null leaves it out.
     */
    public void setQrCode(String url) {
        // An empty link and a failed encoding both yield null, which hides the QR view.
        Bitmap qr = TextUtils.isEmpty(url) ? null : createQrCode(url, DensityUtil2.dp2px(QR_DP));
        qrIv.setImageBitmap(qr);
        qrIv.setVisibility(qr == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Gives the drawn picture to the callback, or null when the image is missing or the picture
     * could not be drawn.
     */
    public void getBitmapWithLogo(String name, String des, int logo, Bitmap bitmap, BitmapLoadCallback callback) {
        // A zero width is refused here because the height below divides by it.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0) {
            callback.onLoaded(null);
            return;
        }
        int width = DensityUtil2.dp2px(WIDTH_DP);
        // The height keeps the bitmap's ratio: at 3 px per dp the width is 900, so a 1080x1920
        // bitmap gets 900 * 1920 / 1080 = 1600.
        int imageHeight = Math.round(width * 1f * bitmap.getHeight() / bitmap.getWidth());
        imageIv.setLayoutParams(new LinearLayout.LayoutParams(width, imageHeight));
        imageIv.setImageBitmap(bitmap);
        nameTv.setText(name);
        desTv.setText(des);
        // An empty description hides its line, so the card has no blank gap.
        desTv.setVisibility(TextUtils.isEmpty(des) ? View.GONE : View.VISIBLE);
        logoIv.setImageResource(logo);
        Bitmap result;
        try {
            // An exact width with an unspecified height lets the card grow to whatever height its
            // content needs.
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The view is not attached to a window, so layout has to be run by hand before draw.
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            result = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(result));
        } catch (RuntimeException | OutOfMemoryError e) {
            // A tall card can fail to allocate, and the callback then gets null instead of a
            // crash.
            result = null;
        }
        // The caller's bitmap is not held after drawing
        imageIv.setImageBitmap(null);
        // The callback runs before this method returns, on the calling thread.
        callback.onLoaded(result);
    }

    private static Bitmap createQrCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII links encode, and margin 1 keeps a border of one module around the
        // code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels are stored row by row: with size 168, the point x 2, y 1 lands at index 1
                // * 168 + 2 = 170.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
