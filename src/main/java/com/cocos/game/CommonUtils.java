/*
 * Lets the game's JavaScript ask for an image from the gallery or the camera, optionally crop it,
 * and get it back as a file path plus a base64 JPEG. selectPhoto or takePhoto parses a JSON
 * options string into static fields, then checkPermissions either requests missing permissions or
 * launches the picker or camera. The activity's onActivityResult and onRequestPermissionsResult
 * must be forwarded to the instance from getInstance, since results only arrive there. A result
 * may first go through the crop activity, then is decoded, recompressed, base64-encoded and passed
 * to a JS global on the game thread. All request state is static, so initComUtils must run first,
 * and a second request started before the first returns overwrites the fields the first one reads.
 */
package com.cocos.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * @des ：获取相机、相册图片及裁剪
 */
public class CommonUtils {

    /**
     * Created lazily by getInstance; only the result-handling and crop methods need an instance,
     * while all data they use is static.
     */
    static CommonUtils s_common = null;
    public static Uri mCameraUri = null; //相机拍摄的照片的路径

    /**
     * Camera photo file path below API 29, set by callCamera; below API 24 startPhotoZoom replaces
     * it with the crop output path so the crop result handler reads the cropped file.
     */
    public static String mCameraImagePath = null;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
     * values must stay distinct.
     */
    public static final int REQUEST_CODE_ALBUM = 111; //相册
    public static final int REQUEST_CODE_CAMERA = 110; //相机
    public static final int REQUEST_CODE_CROP = 112; //裁剪
    /**
     * Set only by initComUtils; every launch and content-resolver call dereferences it, so it must
     * be set before any request.
     */
    private static AppActivity instance = null; //调用相册/相机的activity
    /**
     * Only the value 1 routes results through startPhotoZoom; it keeps its old value when the JSON
     * parse in useSystem fails before reaching it.
     */
    public static Integer needClip = 0;//是否需要裁剪
    /**
     * clipX and clipY are sent to the crop app as outputX/outputY only when both are nonzero.
     */
    public static Integer clipX = 0;//长（裁剪用）
    public static Integer clipY = 0; //高（裁剪用）
    /**
     * Chooses the permission set and launcher in checkPermissions and the source branch when a
     * crop result returns.
     */
    public static Integer photoType = 1; //1：相册 2：相机
    /**
     * Crop destination chosen in startPhotoZoom; the album branch of the crop result reads the
     * image back from here.
     */
    public static Uri uriClipUri = null; //裁剪后存放的路径
    private static Integer type = null; //1：相册、 2：相机

    /**
     * 获取相机&相册抽象类对象
     */

    public static CommonUtils getInstance() {
        // Created on first call and reused afterwards.
        if (s_common == null) {
            s_common = new CommonUtils();
        }
        return s_common;
    }


    public static void initComUtils(AppActivity app) {
        // Must receive the activity that forwards results, since result and permission callbacks
        // only reach that activity.
        instance = app;
    }


    /**
     * 获取本地文件存入路径
     */

    private static File createImageFile() throws IOException {

        //设置以当前时间命名的图片名称
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is the current time to the second, so two captures within one second map to the
        // same file name.
        String imageName = timeStamp + ".jpg";
        //图片存放的文件路径
        File hiDir = new File(File.separator + Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!hiDir.exists()) hiDir.mkdirs();
        File imageFile = new File(hiDir, imageName);
        // Returns null when external storage is not mounted; callCamera then has no output URI and
        // does not launch the camera.
        String state = EnvironmentCompat.getStorageState(imageFile);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        return imageFile;
    }


    /**
     * Android 10-uri获取方式
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static Uri createImageUri() {
        // Inserts a new MediaStore image row and returns its content URI, which becomes the write
        // target for the camera or crop app; the display name is the current millisecond count.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "" + System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/preventpro");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * 开启图库
     *
     */

    public static void goPhotoAlbum() {
        //1.创建跳转到相册的intent对象
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        //2.设置获取数据的类型和地址
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        //3.开启跳转
        instance.startActivityForResult(intent, REQUEST_CODE_ALBUM);

    }

    /**
     * 开启相机
     *
     */
    public static void callCamera() {
        int SDKINT = Build.VERSION.SDK_INT;
        //跳转到相机的intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app able to handle the intent the method returns silently and JS never
        // gets a callback.
        if (intent.resolveActivity(instance.getPackageManager()) == null) return;
        //设置拍照生成的图片保存的路径，
        Uri photoUri = null;
        if (SDKINT >= Build.VERSION_CODES.Q) {
            photoUri = createImageUri();
        } else {
            File imageFile = null;
            try {
                imageFile =  createImageFile();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            if (imageFile != null) {
                mCameraImagePath = imageFile.getAbsolutePath();
                if (SDKINT >= Build.VERSION_CODES.N)
                    photoUri = FileProvider.getUriForFile(instance, "com.aiMath.questionapp.FileProvider", imageFile);
                else photoUri = Uri.fromFile(imageFile);
            }
        }
        System.out.println("photoUri = " + photoUri);

        // Stored even when null; the camera result handler and startPhotoZoom read it back later.
        mCameraUri = photoUri;

        if (photoUri != null) {
            // Below API 21 the grant flag on the intent does not reach the EXTRA_OUTPUT URI, so
            // each matching camera app is granted read and write access explicitly.
            if (SDKINT < Build.VERSION_CODES.LOLLIPOP) {
                List<ResolveInfo> resInfoList = instance.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    instance.grantUriPermission(packageName, photoUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            //指定照片保存的路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // EXTRA_OUTPUT makes the camera write the full image to photoUri, which is why the
            // result handler reads the file rather than the returned intent.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            instance.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * uri转String
     *
     * @param uri Uri
     * @return String
     */


    private String changeUriToPath(Uri uri) {
        // Below API 19 no branch runs and the result is null; URIs with another authority or
        // scheme also yield null.
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(instance, uri)) {
                //如果是document类型的uri，则通过document id处理
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id such as "image:42" splits to "42", giving the selection
                    // "_id=42" against the external images table.
                    String id = docId.split(":")[1];//解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Download document ids are parsed as a number and appended to the public
                    // downloads URI.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                //如果是content类型的uri,则使用普通方式处理
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                //如果是file类型的uri,直接获取图片路径即可
                imagePath = uri.getPath();
            }
        }
        return imagePath;
    }


    /**
     * 获取图片绝对路径
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // All columns are requested with the given selection; a null cursor leaves the path null.
        Cursor cursor = instance.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            // Only the first row's DATA column is read. A provider with no such column leaves the
            // path null.
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                //将uri转String
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }


    /**
     * 转义js单引号字符串中的特殊字符
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; a\b'c becomes a\\b\'c. Null stays null and String.format then
        // prints it as null.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


    /**
     * 相册&相机返回
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code not listed, or any result other than RESULT_OK such as a cancel, falls
        // through to the final return and JS gets no callback.
        int SDKINT = Build.VERSION.SDK_INT;
        String base64Image = "";
        String jsCall = "";
        Log.d("相机/相册/裁剪回调", requestCode + "、" + resultCode);
        String imagePath = null;
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {
            if (data == null) return;

            //开启裁剪
            if (needClip == 1) {
                // Cropping replaces the direct reply; the picked image comes back later under
                // REQUEST_CODE_CROP.
                startPhotoZoom(data.getData());
                return;
            }

            if (resultCode == RESULT_OK) {
                if (SDKINT >= Build.VERSION_CODES.KITKAT) imagePath = handleImageOnKitkat(data);
                else imagePath = handleImageBeforeKitkat(data);
            }

            // A null path gives a null bitmap, which compressImage and bitmapToBase64 pass through
            // as null, so JS then receives the text null for both arguments.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            Bitmap newBitmap = compressImage(bitmap);        //压缩图片
            base64Image = bitmapToBase64(newBitmap);
            // NO_WRAP base64 contains no quotes, backslashes or newlines, so only the path needs
            // escaping to sit inside single quotes.
            jsCall = String.format("window['FMJava'].onPickImageArrive('%s', '%s')", escapeJs(imagePath), base64Image);

        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // The camera photo is cropped from the URI stored by callCamera.
            if (needClip == 1) {
                startPhotoZoom(mCameraUri);
                return;
            }
            // On API 29+ the MediaStore URI is resolved back to a file path through its content
            // row; older versions read the path saved at launch.
            if (SDKINT >= Build.VERSION_CODES.Q) {
                //Android 10文件路径保存
                imagePath = changeUriToPath(mCameraUri);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                Bitmap newBitmap = compressImage(bitmap);        //压缩图片
                base64Image = bitmapToBase64(newBitmap);
                jsCall = String.format("window['FMJava'].onPickImageArrive('%s', '%s')", escapeJs(imagePath), base64Image);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(mCameraImagePath);
                Bitmap newBitmap = compressImage(bitmap);        //压缩图片
                base64Image = bitmapToBase64(newBitmap);
                Log.i("pickImg ", "base64Image222 = " + base64Image);
                jsCall = String.format("window['FMJava'].onPickImageArrive('%s', '%s')", escapeJs(mCameraImagePath), base64Image);
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            // photoType decides where the cropped image lives: the album reads uriClipUri, while
            // the camera reads mCameraUri, which startPhotoZoom made the crop output on API 24+,
            // or mCameraImagePath below API 29.
            if (data == null) return;
            Log.i("pickImg", "裁剪完成" + data.getData());
            if (photoType == 1) {
                // The else binds to the inner version check, so below API 19 the crop output is
                // looked up through a content query.
                if (resultCode == RESULT_OK)
                    if (SDKINT >= Build.VERSION_CODES.KITKAT) imagePath = changeUriToPath(uriClipUri);
                    else imagePath = getImagePath(uriClipUri, null);

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                Bitmap newBitmap = compressImage(bitmap);        //压缩图片
                base64Image = bitmapToBase64(newBitmap);
                Log.d("clip   裁剪", imagePath + "--" + base64Image);
                // Cropped results go to onImageArrive, uncropped ones to onPickImageArrive.
                jsCall = String.format("window['FMJava'].onImageArrive('%s', '%s')", escapeJs(imagePath), base64Image);
            } else if (photoType == 2) {
                if (SDKINT >= Build.VERSION_CODES.Q) {
                    imagePath = changeUriToPath(mCameraUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    Bitmap newBitmap = compressImage(bitmap);        //压缩图片
                    base64Image = bitmapToBase64(newBitmap);
                    Log.d("clip   裁剪 1", imagePath + "--" + base64Image);
                    jsCall = String.format("window['FMJava'].onImageArrive('%s', '%s')", escapeJs(imagePath), base64Image);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(mCameraImagePath);
                    Bitmap newBitmap = compressImage(bitmap);        //压缩图片
                    base64Image = bitmapToBase64(newBitmap);
                    Log.d("clip   裁剪 2", mCameraImagePath + "--" + base64Image);
                    jsCall = String.format("window['FMJava'].onImageArrive('%s', '%s')", escapeJs(mCameraImagePath), base64Image);
                }
            } else {
                // A photoType other than 1 or 2 ends without a callback.
                return;
            }
        } else {
            return;
        }
        // Reached only by the branches that built jsCall; every other path returned earlier.
        send2JsCommonUtils(jsCall);
    }

    /**
     * 压缩图片
     */
    private Bitmap compressImage(Bitmap bitmap) {

        // The first pass encodes at quality 30. Only if that exceeds 100 KB does the loop
        // re-encode from quality 100, dropping by 10 each pass down to 0, the lowest quality.
        // Integer division means anything under 101 KB passes, e.g. 103000 bytes / 1024 = 100.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null bitmap returns null without encoding anything.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            int options = 100;
            //循环判断如果压缩后图片是否大于限定大小,大于继续压缩
            while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            // The returned bitmap is encoded again at quality 30 in bitmapToBase64, so the bytes
            // sent to JS come from that second encoding, not from this size-limited one.
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            //将压缩后的图片转为Bitmap对象
            return BitmapFactory.decodeStream(bais);
        }

        return null;
    }

    /**
     * Bitmap转Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or on an IOException; otherwise a single-line base64 JPEG
        // at quality 30.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP leaves out line breaks, which keeps the string valid inside the
                // single-quoted JS call.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("pickImg", "io exception111");
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("pickImg", "io exception222");
                e.printStackTrace();

            }
        }

        return result;
    }


    /**
     * 图片转成string
     */
    public static String imageToBase64(String imgPath) {
        // Null or empty paths return null, as does any exception while reading.
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }

        FileInputStream is = null;
        String result = null;
        try {
            is = new FileInputStream(imgPath);
            // available() on a file stream gives the remaining byte count, and one read call is
            // made to fill the buffer.
            byte[] data = new byte[is.available()];
            is.read(data);
            //base64 编码
            result = Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 4.4及以上执行此方法
     */


    private String handleImageOnKitkat(Intent data) {
        //获取图片的uri
        Uri uri = data.getData();
        // Delegates to changeUriToPath, which handles document, content and file URIs.
        return changeUriToPath(uri);
    }

    /**
     * 4.4以下执行此方法
     */

    private String handleImageBeforeKitkat(Intent data) {
        //不是document类型的uri，则用普通方法处理
        return getImagePath(data.getData(), null);
    }


    /**
     * 是否需要同意权限申请
     */
    public static void checkPermissions() {
        // The album needs the two storage permissions; the camera set adds CAMERA.
        String[] needPermissions = albumPermissions;
        if (photoType == 2) needPermissions = cameraPermissions;

        // Rebuilt on each call so it holds only permissions still missing now.
        permissionList = new ArrayList<>();
        for (String per : needPermissions) {
            int state = ContextCompat.checkSelfPermission(instance, per);
            if (state != PackageManager.PERMISSION_GRANTED)
                permissionList.add(per);
        }

        // With everything granted the album or camera opens at once, chosen by photoType.
        if (permissionList.size() == 0) { //已经获取到所有权限
            Log.i("pickImg", "已经获取到所有权限");
            //调起相册或者相机
            if (photoType == 1) goPhotoAlbum();
            else callCamera();
        } else { //未获取到权限，申请权限
            String[] pers = permissionList.toArray(new String[permissionList.size()]);
            // Code 1002 is what onRequestPermissionsResult matches before retrying.
            ActivityCompat.requestPermissions(instance, pers, 1002);

        }


    }

    /**
     * 获取权限申请结果
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On denial, or for any other request code, nothing further happens and JS gets no
        // callback.
        Log.d("权限申请结果", requestCode + "-" + permissions + "-" + grantResults);
        // Only the first result is checked. Calling checkPermissions
        // again re-requests anything still missing, or opens the album or camera once all are
        // granted.
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) checkPermissions();
    }

    /**
     * 相册、相机、裁剪返回后在游戏线程调用js公共方法
     */
    private void send2JsCommonUtils(final String jsCode) {

        // The JS call is posted to the game thread through runOnGameThread rather than run
        // directly from the Android callback thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {


                CocosJavascriptJavaBridge.evalString(jsCode);

                // Logs the whole call, base64 data included.
                Log.i("changeHeadpic", "crop返回path,base64,callFuncStr = " + jsCode);

            }
        });
    }

    /**
     * 拍照，供js端调用
     */
    public static void takePhoto(String type) {
        // type is the JSON options string, e.g. {"needClip":1,"clipX":200,"clipY":200}.
        useSystem(type, 2);

    }

    /**
     * 从相册获取图片，供js端调用
     */
    public static void selectPhoto(String type) {
        useSystem(type, 1);

    }

    public static void useSystem(String type, Integer photo) {
        // Fields are parsed in order, so a missing "clipX" throws after needClip is set and leaves
        // both sizes at the 0 set here, meaning no output size is sent.
        clipX = clipY = 0;
        try {
            JSONObject jsObj = new JSONObject(type);  //解析json字符串
            needClip = jsObj.getInt("needClip");
            clipX = jsObj.getInt("clipX");
            clipY = jsObj.getInt("clipY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // photoType is set after parsing and before checkPermissions, which reads it to pick
        // permissions and launcher.
        photoType = photo;
        checkPermissions();
    }


    /**
     * 裁剪
     */


    public void startPhotoZoom(Uri uri) {
        Log.i("裁剪 --pickImg uri=====", uri + "");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", true);
        //华为机型使用特殊的aspectX值
        final String brand = Build.BRAND;
        final String model = Build.MODEL;
        // When the brand or model contains the checked string, a near-square 9999:9998 ratio is
        // sent instead of 1:1.
        if (brand.contains("HUAWEI") || model.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9999);
            intent.putExtra("aspectY", 9998);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // Only a positive size pair fixes the output dimensions; otherwise the crop app picks its
        // own.
        if (clipX != 0 && clipY != 0) {
            intent.putExtra("outputX", clipX);
            intent.putExtra("outputY", clipY);
        }
        //启动裁剪，将裁剪完毕的图片存放在uriClipUri的位置
        int SDKINT = Build.VERSION.SDK_INT;
        if (SDKINT >= Build.VERSION_CODES.N) {
            // The crop app writes into the camera URI, or from API 29 into a new media URI. The
            // grant flags cover URIs in ClipData, giving it write access to that content URI.
            if (photoType == 2) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri));
                // For camera photos the crop overwrites the source URI in place, and the crop
                // result reads that same location.
                uriClipUri = uri;
            } else if (photoType == 1) {
                if (SDKINT >= Build.VERSION_CODES.Q) {
                    // On API 29+ an album crop writes into a fresh MediaStore row instead of a
                    // fixed file.
                    uriClipUri = createImageUri();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uriClipUri));
                } else uriClipUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "clip.jpg");
            }

        } else {
            // Below API 24 every crop writes the same clip.jpg at the storage root, so each crop
            // replaces the previous one.
            uriClipUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "clip.jpg");
            // The crop result handler reads a camera photo from mCameraImagePath below API 29.
            if (photoType == 2) mCameraImagePath = uriClipUri.getPath();
        }
        // Set in every branch; on API 24 through 28 the album case passes a file URI with no
        // ClipData grant.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriClipUri);
        // With return-data false the crop app writes to the output URI, and the result intent's
        // data is only logged.
        intent.putExtra("return-data", false); // 是否以Bitmap形式返回数据
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 取消人脸识别
        instance.startActivityForResult(intent, REQUEST_CODE_CROP);

    }

    public static void onNewIntent(Intent intent) {
        // Only logs; the intent is not used.
        Log.d("RtmSdk", "=========== onNewIntent ");


    }


    /**
     * Checked in order by checkPermissions; any not granted is requested together with the rest.
     */
    static String[] albumPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    static String[] cameraPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Filled by checkPermissions with the permissions still missing, then turned into the array
     * passed to requestPermissions.
     */
    static List<String> permissionList = new ArrayList<>();
}
