/*
 * Converts images between Bitmap, Drawable, byte arrays and base64, rescales them, and shrinks
 * encoded images toward a size in kilobytes. Encoding runs through bitmap2Bytes, which picks PNG,
 * JPEG or WEBP from a MIME type that getMimeType finds by decoding only the image bounds. Decoding
 * runs through BitmapFactory. Other helpers download images over HttpURLConnection, load raw
 * resources through a soft-reference cache keyed by resource id, and save or recycle bitmaps.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import androidx.core.content.FileProvider;

/**
 * 图片相关工具
 */
public final class DrawableUtil {

    /**
     * Static and unsynchronized; each resource id maps to a SoftReference, so the garbage
     * collector may clear a bitmap under memory pressure and readBitMap then decodes it again.
     */
    private static HashMap<Integer, SoftReference<Bitmap>> bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();

    /**
     * 关闭输入流
     * @param inputStream 输入流
     */
    private static void closeQuietly(InputStream inputStream) {
        // A null stream is ignored, but an IOException on close is rethrown as an unchecked
        // exception, so callers still see close failures.
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException ioE) {
            throw new RuntimeException("IOException occurred. ", ioE);
        }
    }

    /**
     * bitmap 转 字节数组
     * @param bmp bitmap
     * @param mimeType 格式
     * @param recycle 需要回收flag
     * @return 字节数组
     */
    public static byte[] bitmap2Bytes (final Bitmap bmp,String mimeType,boolean recycle){
        LogUtil.e("bitmap2Bytes---mimeType:"+mimeType);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A substring match selects the format from image/png, image/jpeg or image/webp; any other
        // MIME type writes nothing and an empty array is returned, and a null mimeType throws. PNG
        // is lossless, so its quality value has no effect, while JPEG uses 80.
        if(mimeType.contains("png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }else if (mimeType.contains("jpeg")){
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }else if(mimeType.contains("webp")){
            bmp.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        }
        // Recycling happens only after compressing; when recycle is true, the caller must not use
        // bmp again.
        if (recycle) {
            bmp.recycle();
        }
        byte[] out = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }


    /**
     * bitmap 转 drawable
     * @param resources resources
     * @param bitmap bitmap
     * @return Drawable
     */
    public static Drawable bitmapToDrawable(Resources resources  , Bitmap bitmap){
        // Without Resources, the one-argument BitmapDrawable constructor is used; a null bitmap
        // gives null in both branches.
        if(resources == null)
            return bitmap != null ? new BitmapDrawable(bitmap) : null;
        return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
    }
    /**
     * @param pbuf 图片字节数组
     * @return Bitmap
     */
    public static Bitmap bytes2Bimap(byte[] pbuf) {
        // Null or empty input gives null, and bytes that BitmapFactory cannot decode also give
        // null.
        if (pbuf != null && pbuf.length != 0) {
            return BitmapFactory.decodeByteArray(pbuf, 0, pbuf.length);
        } else {
            return null;
        }
    }
    public static Drawable bytesToDrawable(Resources resources,byte[] img){
        Bitmap bitmap = bytes2Bimap(img);
        Drawable drawable = bitmapToDrawable(resources ,bitmap);
        return drawable;
    }


    /**
     * 根据长宽，压缩字节数组图片
     * @param img 字节数组
     * @param dstWidth 宽带象素
     * @param dstHeight 高度象素
     * @return 字节数组图片
     */
    public static byte[]  compressImage(byte[] img,int dstWidth,int dstHeight) {

        // The MIME type is read before decoding so that the scaled image is re-encoded in its
        // original format; the image is stretched to exactly dstWidth by dstHeight without keeping
        // its aspect ratio.
        String mimetype = getMimeType(img);
         LogUtil.i("compressImageByBase64---origin img size:"+ img.length / 1024D );
        Bitmap pic = BitmapFactory.decodeByteArray(img,0,img.length);
        byte[] res =  bitmap2Bytes(Bitmap.createScaledBitmap(pic,dstWidth,dstHeight,true),mimetype, true);
        LogUtil.i("compressImageByBase64---compress img size:"+ res.length / 1024D );
        return res;
    }
    /**
     * 根据base64图片参数，先转换为字节数组图片，再根据新的长宽，压缩图片
     * @param base64 base64图片源
     * @param dstWidth 宽带象素
     * @param dstHeight 高度象素
     * @return 字节数组图片
     */
    public static byte[]  compressImageByBase64(String base64,int dstWidth,int dstHeight) {
        // The decoded bytes then follow the same path as compressImage: detect the type, decode,
        // scale to the exact size, re-encode and recycle the scaled bitmap.
        byte[] img = Base64.decode(base64, Base64.DEFAULT);
        String mimetype = getMimeType(img);
        LogUtil.i("compressImageByBase64---origin img size:"+ img.length / 1024D );
        Bitmap pic = BitmapFactory.decodeByteArray(img,0,img.length);
        byte[] res =  bitmap2Bytes(Bitmap.createScaledBitmap(pic,dstWidth,dstHeight,true),mimetype, true);
        LogUtil.i("compressImageByBase64---compress img size:"+ res.length / 1024D );
        return res;
    }


    /**
     * 压缩字节数组图片
     * @param bmpByte 字节数组图片
     * @param size 大小（kb）
     * @return 字节数组图片
     */
     public static byte[] compressImageForSize(byte[] bmpByte,  double size)
        {
            double lenKb = bmpByte.length / 1024D;
            String mimeType = getMimeType(bmpByte);
            Bitmap bitmap =  BitmapFactory.decodeByteArray(bmpByte,0,bmpByte.length);
            LogUtil.e("compressImageForSize---origin img size:"+ lenKb );
            // Each pass divides both sides by the square root of lenKb/size, so the pixel count
            // drops by that ratio: 400 KB with size 100 gives mod 4, turning a 1000x800 bitmap
            // into 500x400.
            while (lenKb > size) {
                double mod = lenKb / size;
                float x = (float) (bitmap.getWidth() / Math.sqrt(mod));
                float y = (float) (bitmap.getHeight() / Math.sqrt(mod));
                /* 获取当前图片高宽 */
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                /* 设置待变换的位图 */

                Matrix matrix = new Matrix();
                // x/width and y/height both equal 1/sqrt(mod), so the matrix scales uniformly and
                // keeps the aspect ratio.
                matrix.postScale(x/width,y/height);

                /* 创建新的图片 */
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)width,(int) height,
                        matrix, true);
                // The new bitmap is encoded without recycling just to measure it; an unchanged
                // size means scaling made no progress, so the loop stops instead of repeating
                // forever.
                double mid = bitmap2Bytes(bitmap,mimeType,false).length / 1024D;
                if (mid == lenKb)
                {
                    break;
                }
                LogUtil.i("####mid:"+ mid );
                lenKb = mid;
            }
            // The bitmap left by the loop is encoded once more and recycled; if the input was
            // already within size, this re-encodes the decoded original.
            byte[] compressed = bitmap2Bytes(bitmap,mimeType,true);
            double len = compressed.length / 1024D;
            LogUtil.e("compressImageForSize---finish loop:"+ len );
            // 仍超出目标大小时，以原图和更小的目标重新压缩
            if(size > 100 && len > size) {
                // Each retry starts again from the original bytes with a target 100 KB lower, so a
                // 250 KB target retries at 150 and then 50; at or below 100 the last result is
                // returned even if still larger.
                compressed = compressImageForSize(bmpByte, size - 100);
            }
            LogUtil.e("compressImageForSize---compress img size:"+ len );
            return compressed;
        }


    /**
     * 根据路径压缩图片
     * @param context 上下文
     * @param bmpPath 图片路径
     * @param size 大小（kb）
     * @return 压缩后图片路径
     */
    public static String compressImageForSizeByPath(Context context,String bmpPath, double size){
        try{
            LogUtil.e("compressImageForSizeByPath---path:"+bmpPath);
            // The substring from the last slash keeps the source file name under the external
            // cache directory; a path with no slash makes substring throw, which ends as an empty
            // result.
            String target = context.getExternalCacheDir()+ File.separator+ bmpPath.substring(bmpPath.lastIndexOf('/'));
            InputStream inputStream;
            Uri uri  = null;
            // From Android N on, the file is read through a FileProvider content URI whose
            // authority is the package name plus .AppShareProvider; getUriForFile throws if no
            // provider with that authority covers the path, and that also returns an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".AppShareProvider", new File(bmpPath));
                inputStream = context.getContentResolver().openInputStream(uri);
            }else{
                inputStream = new FileInputStream(bmpPath);
            }
            OutputStream os = null;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n=0;
                // The whole file is buffered in memory before compressing.
                while ((n = inputStream.read(b, 0, b.length)) != -1) {
                    output.write(b, 0, n);
                }
                byte[] bmpByte = output.toByteArray();
                bmpByte = compressImageForSize(bmpByte,size);
                os = new FileOutputStream(target);
                os.write(bmpByte);
                os.flush();
            } finally {
                // The nested finally blocks close the input stream even when closing the output
                // stream throws.
                try {
                    if (os != null) {
                        os.close();
                    }
                } finally {
                    closeQuietly(inputStream);
                }
            }
            LogUtil.e("compressImageForSizeByPath---new path:"+target);
            return target;

        }catch (Exception ignore){
            // Any failure is printed, and an empty string is returned instead of a path.
            ignore.printStackTrace();
        }
        return "";

    }


    /**
     * 复制 drawable，返回新的 drawable
     * @param resources resources
     * @param drawable drawable
     * @return 新的drawable
     */
    public static Drawable copyDrawable(Resources resources ,Drawable drawable){
        // The copy round-trips through JPEG at quality 80, so transparency is lost; only
        // BitmapDrawable inputs work, and any other kind yields null.
        byte[] img = drawablTobytes(drawable);
        return bytesToDrawable(resources, img);
    }


    /**
     * 切割原图，得到新图
     * @param drawable 原图
     * @param cutrect 切割矩形
     * @param context context
     * @return 新图
     */
    public static Drawable cutDrawable(Drawable drawable, Rect cutrect,Context context){
        if(drawable == null)
            return null;
        Bitmap  bt = drawableToBitmap(drawable);
        if(bt == null)
            return null;
        int btheight = bt.getHeight();
        int btwidth = bt.getWidth();
        int dwidth = drawable.getBounds().width();
        int dheight = drawable.getBounds().height();
        // cutrect is given in the drawable's bounds coordinates; dividing by the scale maps it to
        // bitmap pixels, and the matrix shrinks the cut back to bounds size. Example: a 200x200
        // bitmap drawn at 100x100 has scale 0.5, so rect (10,10,50,50) cuts pixels 20 to 100 and
        // yields 40x40.
        float scalewidth = dwidth * 1F /  btwidth;
        float scaleheight = dheight * 1F /  btheight;
        Matrix matrix = new Matrix();
        matrix.postScale(scalewidth,scaleheight);
        Bitmap  cutbt = Bitmap.createBitmap(bt,(int)(cutrect.left/scalewidth),(int)(cutrect.top/scaleheight),(int) (cutrect.width()/scalewidth),(int)( cutrect.height()/scaleheight),matrix,true);
        drawable = bitmapToDrawable(context.getResources(),cutbt);
        return drawable;
    }

    /**
     * drawable 转换为字节数组
     * @param draw  drawable
     * @return  字节数组
     */
    public static byte[] drawablTobytes(Drawable draw){
        Bitmap bitmap = drawableToBitmap(draw);
        // Always encodes as JPEG at quality 80 and does not recycle, because the bitmap belongs to
        // the drawable.
        return bitmap == null ? null : bitmap2Bytes(bitmap,"image/jpeg",false);
    }
    /**
     * drawable 转换 bitmap 图片
     * @param draw  drawable
     * @return  bitmap 图片
     */
    public static Bitmap drawableToBitmap(Drawable draw){
        // Only BitmapDrawable is handled, and the drawable's own bitmap instance is returned
        // rather than a copy.
        if(draw != null && draw instanceof BitmapDrawable){
            return ((BitmapDrawable)draw).getBitmap();
        }
        return null;
    }

    /**
     * 根据网址地址获取图片
     *
     * @param timeOutMillisecond 超时毫秒
     * @return Bitmap
     */
    public static Bitmap getBitmapFromUrl(String urlOfImage, int timeOutMillisecond){
        return getBitmapFromUrl(urlOfImage, timeOutMillisecond, null);
    }

    /**
     * 根据网址地址获取图片
     * @param urlOfImage 网址地址
     * @param timeOutMillisecond 超时毫秒
     * @param requestProperties 请求参数
     * @return Bitmap
     */
    public static Bitmap getBitmapFromUrl(String urlOfImage, int timeOutMillisecond, Map<String, String> requestProperties) {
        // Connection failures arrive as RuntimeException from getInputStreamFromUrl, while data
        // that cannot be decoded gives a null bitmap.
        InputStream inputStream = getInputStreamFromUrl(urlOfImage, timeOutMillisecond, requestProperties);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        closeQuietly(inputStream);
        return bitmap;
    }
    /**
     * 根据网址地址获取图片
     *
     * @param timeOutMillisecond 超时毫秒
     * @return Drawable
     */
    public static Drawable getDrawableFromUrl(String urlOfImage, int timeOutMillisecond){
        return getDrawableFromUrl(urlOfImage,timeOutMillisecond,null);
    }
    /**
     * 根据网址地址获取图片
     *
     * @param timeOutMillisecond 超时毫秒
     * @param requestProperties 请求参数
     * @return Drawable
     */
    public static Drawable getDrawableFromUrl(String urlOfImage, int timeOutMillisecond, Map<String, String> requestProperties) {
        InputStream inputStream = getInputStreamFromUrl(urlOfImage, timeOutMillisecond, requestProperties);
        // The second argument is only a source name attached to the drawable.
        Drawable drawable = Drawable.createFromStream(inputStream, "src");
        closeQuietly(inputStream);
        return drawable;
    }

    /**
     * 根据网址地址获取输入流
     *
     * @param timeOutMillisecond 超时毫秒
     * @return InputStream
     */
    public static InputStream getInputStreamFromUrl(String urlAddress, int timeOutMillisecond){
        return getInputStreamFromUrl(urlAddress,timeOutMillisecond,null);
    }
    /**
     * 根据网址地址获取输入流
     *
     * @param urlAddress 网络地址
     * @param timeOutMillisecond 超时毫秒
     * @param requestProperties 请求参数
     * @return InputStream
     */
    public static InputStream getInputStreamFromUrl(String urlAddress, int timeOutMillisecond, Map<String, String> requestProperties) {
        URL url;
        try {
            url = new URL(urlAddress);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Entries with empty keys are skipped; headers must be set here, before getInputStream
            // opens the connection.
            if(connection != null && requestProperties != null){
                for(Map.Entry<String,String> entry : requestProperties.entrySet()){
                    if(!StringUtil.isEmpty(entry.getKey())){
                        connection.setRequestProperty(entry.getKey(),entry.getValue());
                    }
                }
            }
            // Zero or a negative value leaves the read timeout unchanged, and no connect timeout
            // is set, so only reading is bounded.
            if(timeOutMillisecond > 0)
                connection.setReadTimeout(timeOutMillisecond); // 设置超时毫秒
            // An error status such as 404 makes getInputStream throw IOException, which is
            // rethrown below as RuntimeException.
            return connection.getInputStream();
        } catch (MalformedURLException e) {
            closeQuietly(null);
            throw new RuntimeException("MalformedURLException occurred. ", e);
        } catch (IOException e) {
            closeQuietly(null);
            throw new RuntimeException("IOException occurred. ", e);
        }
    }


    /**
     * 获取字节数组图片的MIME类型
     * @param bmpByte 字节数组图片bmpByte
     * @return MIME类型
     */
    public static String getMimeType(byte[] bmpByte){
        // inJustDecodeBounds reads only the header, so no pixels are allocated; outMimeType is
        // null when the format is not recognised.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bmpByte, 0, bmpByte.length, options);
        return  options.outMimeType;
    }

    @SuppressWarnings("deprecation")
    public static Bitmap readBitMap(Context context, int resId, Bitmap.Config preferredConfig) {
        try {
            // A cached bitmap is reused only while its soft reference still holds it and it has
            // not been recycled; otherwise it is decoded again and the entry replaced.
            if (bitmapCache.containsKey(resId)) {
                SoftReference<Bitmap> sr = bitmapCache.get(resId);
                Bitmap b = sr.get();
                if ((b != null) && (!b.isRecycled())) {
                    return b;
                }
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            if (preferredConfig != null) {
                opt.inPreferredConfig = preferredConfig;
            } else {
                // ARGB_4444 is the default, using two bytes per pixel instead of four for
                // ARGB_8888 at the cost of colour depth.
                opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            }
            // The resource is treated as 240 dpi and the target is 160 times
            // ScreenUtils.getDensity, so BitmapFactory rescales it: a value of 3.0 gives target
            // 480, doubling each side.
            opt.inDensity = 240;
            opt.inTargetDensity = (int) ((160F * ScreenUtils.getDensity(context)));
            // inPurgeable and inInputShareable are deprecated and ignored from Android Lollipop
            // onward.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = context.getResources().openRawResource(resId);
            Bitmap b;
            try {
                b = BitmapFactory.decodeStream(is, null, opt);
            } finally {
                closeQuietly(is);
            }
            bitmapCache.put(resId, new SoftReference<Bitmap>(b));
            return b;
        } catch (Throwable tex) {
            // Any Throwable, including OutOfMemoryError, is logged and null is returned.
            LogUtil.e(tex);
        }
        return null;
    }

    public static void releaseBitmap(Bitmap bitmap) {
        try {
            // Null or already recycled bitmaps are left alone, so calling this twice on the same
            // bitmap is harmless.
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    /**
     * 拉伸图片
     * @param srcBitmap 原图
     * @param newWidth  新宽度
     * @param newHeight 新高度
     * @return 处理完的图片
     */
    public static Bitmap resizeBitmap(Bitmap srcBitmap, int newWidth,
                                      int newHeight) {
        // filter is false, so nearest-neighbour sampling is used and enlarged images may look
        // blocky.
        return Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, false);
    }

    public static void saveBitmap(String pic_name, Bitmap bm, Context mContext) throws IOException {
        OutputStream fOut = null;
        try {
            // The file name gets a .png suffix while the bytes are written as JPEG at quality 100
            // into app-private storage, replacing any existing file of that name.
            fOut = mContext.openFileOutput(pic_name + ".png", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to open is printed and rethrown to the caller; flush and close failures
            // are only printed.
            throw e;
        }
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try { fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scale an image by ratio
     *
     * @param org       source bitmap
     * @param newWidth  width scale ratio
     * @param newHeight height scale ratio
     * @return Bitmap scaled dest bitmap
     */
    public static Bitmap scaleImage(Bitmap org, float newWidth, float newHeight) {
        if (org == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // newWidth and newHeight are scale factors, not sizes: 0.5 and 0.5 turn a 200x100 bitmap
        // into 100x50, with filtering on.
        matrix.postScale(newWidth, newHeight);
        return Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(),
                matrix, true);
    }

    /**
     * Scale an image to specify width and height
     *
     * @param org       source bitmap
     * @param newWidth  scaled dest width
     * @param newHeight scaled dest height
     * @return Bitmap scaled dest bitmap
     */
    public static Bitmap scaleImageTo(Bitmap org, int newWidth, int newHeight) {
        // Ratios are computed in float, so a 200-wide bitmap scaled to width 150 uses 0.75; a null
        // org throws here, before scaleImage's own null check.
        return scaleImage(org, (float) newWidth / org.getWidth(), (float) newHeight / org.getHeight());
    }
}
