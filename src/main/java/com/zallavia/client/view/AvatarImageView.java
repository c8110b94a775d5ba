/*
 * Lets a view start an image pick through its host activity and take the answer back. pickImage
 * finds the Activity under the view's context and starts ACTION_GET_CONTENT with
 * REQUEST_PICK_IMAGE. The view receives no result by itself, so the activity must forward
 * onActivityResult to handleActivityResult. That method decodes the picture, crops and scales it
 * with cropSquare, then shows it and passes it on. onDraw reads the roundShape flag on each draw
 * to decide whether to clip.
 */
package com.zallavia.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

/**
 * The user's head image. Once an after-crop listener is set, a tap lets the user pick a picture;
 * the host activity passes its results to handleActivityResult, which cuts the picked picture to
 * a centred square, shows it and hands it to the listener. setRoundShape clips it to a circle.
 */
public class AvatarImageView extends AppCompatImageView {

    /**
     * handleActivityResult tells this request apart by this code, so the activity's other request
     * codes must differ from it.
     */
    public static final int REQUEST_PICK_IMAGE = 0x1A01;
    /**
     * The longest side in pixels of the bitmap shown and handed to the listener; smaller crops
     * keep their size.
     */
    private static final int AVATAR_SIZE = 300;

    private AfterCropListener afterCropListener;
    private boolean roundShape;
    private final Path clipPath = new Path();

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface AfterCropListener {
        void afterCrop(Bitmap bitmap);
    }

    public void setAfterCropListener(AfterCropListener listener) {
        this.afterCropListener = listener;
        // Only this method sets the click listener, so a view with no after-crop listener does
        // nothing on a tap.
        setOnClickListener(v -> pickImage());
    }

    public void setRoundShape() {
        roundShape = true;
        // Redrawing makes onDraw run again, so the circle clip shows at once.
        invalidate();
    }

    private void pickImage() {
        // The view's context may be a ContextWrapper around the activity, hence the unwrapping;
        // when no activity is found, the tap is ignored.
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Results of other requests, cancelled picks and pictures that cannot be read are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Bitmap picked = decode(data.getData());
        if (picked == null) {
            return;
        }
        Bitmap cropped = cropSquare(picked);
        setImageBitmap(cropped);
        if (afterCropListener != null) {
            afterCropListener.afterCrop(cropped);
        }
    }

    private Bitmap decode(Uri uri) {
        // A null stream from openInputStream counts as an unreadable picture. Any exception while
        // opening or decoding is logged and gives null, and the stream is closed either way.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.d("MSG", "avatar not readable: " + e);
            return null;
        }
    }

    private static Bitmap cropSquare(Bitmap source) {
        // Example: an 800x600 picture gives side 600, x 100 and y 0, a 600x600 centre cut that is
        // scaled to 300x300. A 200x150 picture gives a 150x150 cut that is kept as it is.
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
        if (side > AVATAR_SIZE) {
            square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        }
        return square;
    }

    private static Activity findActivity(Context context) {
        // Walks base contexts until an Activity turns up; reaching a context that is no
        // ContextWrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view with no size yet is drawn without a clip. The circle's diameter is the shorter
        // side, so in a view that is not square the ends of the longer side are cut off.
        if (roundShape && getWidth() > 0 && getHeight() > 0) {
            clipPath.reset();
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            // The save and restore pair keeps the clip from reaching later drawing on the same
            // canvas.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
