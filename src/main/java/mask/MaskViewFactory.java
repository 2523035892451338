package mask;

import android.content.Context;

import com.zendalor.core.ui.widget.camera.IMaskView;

/**
 * 相机遮罩工厂: picks the capture frame drawn over the camera preview for a feature type.
 */
public class MaskViewFactory {

    /**
     * 证件照
     */
    public static final String TYPE_ID_PHOTO = "IMAGE_CERT";

    /**
     * The ID photo gets a portrait frame in the 25:35 proportion of the printed photo; every other
     * type gets the default frame, the preview less a small margin.
     */
    public static IMaskView create(String typeAlias, Context context) {
        if (TYPE_ID_PHOTO.equals(typeAlias)) {
            return new IdPhotoMaskView(context);
        }
        return new IMaskView(context);
    }

    /**
     * Frame 70% of the view width wide and 35/25 of that high (less if the view is too short),
     * with a tip under it.
     */
    public static class IdPhotoMaskView extends IMaskView {

        public IdPhotoMaskView(Context context) {
            super(context);
            setTip("请将头像置于框内");
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            int maskHeight = (int) (w * 0.7f * 35 / 25);
            int maskWidth = (int) (w * 0.7f);
            if (maskHeight > h * 0.8f) {
                maskHeight = (int) (h * 0.8f);
                maskWidth = maskHeight * 25 / 35;
            }
            setMaskSize(maskWidth, maskHeight);
        }
    }
}
