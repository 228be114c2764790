/*
 * Turns text typed by the user into a QR code and lets the user save or share the image. Pressing
 * the generate button first reloads the generation settings from shared preferences with
 * initializeGenerator. An UpdateQRCode background task then builds the bitmap, either locally with
 * ZXing or by downloading it from the Google Chart service, and adds a logo or turns it into a
 * GIF. On the UI thread, displayImage shows the result or an error dialog. A long press opens an
 * action dialog: the image is written by SaveToDiskTask, and savingComplete then reports the
 * result or starts a share. The fields qRCodeBitmap, mGifImage, mImageFormat and shareBy carry
 * state between these steps.
 */
package com.elvatro.MobiBarcodeGenerator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvatro.MobiBarcodeGenerator.gifEncoder.ImageUtil;
import com.elvatro.MobiBarcodeGenerator.gifView.GifView;
import com.elvatro.MobiBarcodeGenerator.qrcodeEncoder.QRCodeEncoder;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MobiBarcodeGenerator extends Activity implements View.OnClickListener, View.OnLongClickListener, ImageSavedListener{
	
	public static final boolean isRelease = false;
	
	private static final String TAG = "MobiBarcodeGenerator";	
	
	/**
	 * Public, mutable base folder for saved images; TMP_DIR is a hidden subfolder inside it that
	 * holds files written only so they can be shared.
	 */
	public static String ROOT_DIR = "/sdcard/sampleco";
	
	public static String TMP_DIR = ROOT_DIR+"/.tmp_sampleco";
	
	/**
	 * Ids for the activity's managed dialogs, passed to showDialog and built lazily in
	 * onCreateDialog.
	 */
	private static final int SAVING_DIALOG = 2;
	private static final int ACTION_DIALOG = 3;
	private static final int FILE_NAME_DIALOG = 4;
	private static final int ERROR_GOOGLE_DIALOG = 5;
	private static final int ERROR_ZXING_DIALOG = 6;
	private static final int ERROR_SHARE_BY_WEIBO = 7;
	
	/**
	 * These values match the numbers stored as strings in the generator-type preference and parsed
	 * in initializeGenerator.
	 */
	public static final int API_TYPE_ZXING = 0;
	public static final int API_TYPE_GOOGLE = 1;
	public static final int BITMAP_NULL = 0;
	public static final int BITMAP_NOT_NULL = 1;
	
	/**
	 * These values match the parsed size preference and are mapped to pixel sizes in
	 * initializeGenerator.
	 */
	public static final int QRCODE_SIZE_S = 0;
	public static final int QRCODE_SIZE_M = 1;
	public static final int QRCODE_SIZE_L = 2;
 	
	private EditText fileNameEdit;
	private ProgressDialog mProgressDialog;
	private SaveToDiskTask mSaveToDiskTask;
	
	Bitmap qRCodeBitmap;
	String url = "";
	ImageView imageview = null;
	GifView mGifView = null; 
	Button b1=null;
	Button b2=null;
	EditText txtInput=null;
	/**
	 * Text sent along with a shared image. It is replaced by contentBuf only after a generation
	 * succeeds, so a failed attempt keeps the last good content.
	 */
	private String mContentStr = "移动应用方案解决专家\n示例科技有限公司\nhttp://www.sampleco.example";
	private String contentBuf = mContentStr;
	String qrcodesize = "";
	int sizeX = 0;
	int sizeY = 0;
	int APIType = 0;
	/**
	 * ARGB colour for the code modules, opaque black by default; only the ZXing path uses it.
	 */
	private int mCodeColor = 0xFF000000;
	/**
	 * Set from preferences in imageEdit; "gif" switches display and saving to the GIF bytes in
	 * mGifImage.
	 */
	private String mImageFormat = "jpg";
	private String mLogoPath = "";
	private String mCharSet = "UTF-8";
	byte[] mGifImage;
	
	private ErrorCorrectionLevel mErrorCorrection = ErrorCorrectionLevel.L;
	
	private final int SHARE_BY_NONE = -1;
	private final int SHARE_BY_EMAIL = 0;
	private final int SHARE_BY_WEIBO = 1;
	/**
	 * Chosen in the action dialog and read in savingComplete to decide what to do after the file
	 * is written; it returns to SHARE_BY_NONE after a successful save.
	 */
	private int shareBy = SHARE_BY_NONE;
	
	Resources res = null;
	Bitmap bm = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Orientation is locked to portrait, so a rotation does not recreate the activity while
        // the generate or save tasks are running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        res = getResources();
        
        //控件绑定，读入这些控件
        imageview = (ImageView) findViewById(R.id.imageBarcode);
        imageview.setScaleType(ImageView.ScaleType.CENTER);
        mGifView = (GifView) findViewById(R.id.gifBarcode);
        b1 = (Button) findViewById(R.id.button1);
        b2 = (Button) findViewById(R.id.button2);
        txtInput = (EditText) findViewById(R.id.editText1);
        // One EditText is created up front and reused as the body of the managed file-name dialog.
        // Because of this, setting its text before showDialog updates the dialog each time it
        // reappears.
        fileNameEdit = new EditText(this);
        
      //注册监听器，监听这些控件的时间，使该控件可以接受用户的输入
        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        mGifView.setOnLongClickListener(this);
        imageview.setOnLongClickListener(this);
        
        // A built-in image acts as the initial code until the user generates one.
        qRCodeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.elvatro);
        
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.ad);
        adView.loadAd(new AdRequest());
     }
    
    /**
     * 根据设置初始化生成参数
     * */
    public void initializeGenerator() {
    	// Must run before any encoding. sizeX, sizeY, APIType, mCharSet, mCodeColor and
    	// mErrorCorrection are all read by the encoders and getUrl.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	
    	//读取设置信息,  google API 还是ZXIN 生成
    	String APITypeKey = getString(R.string.list_preference_API_type);
    	String APITypeStr = prefs.getString(APITypeKey, "0");
    	
    	//读取设置信息,  二维码颜色
    	String colorKey = getString(R.string.color_picker_preference);
    	mCodeColor = prefs.getInt(colorKey, 0xFF000000);
    	
    	String imagKey = getString(R.string.image_path);
    	String hasImageKey = getString(R.string.no_image_preference);
    	boolean hasImage = prefs.getBoolean(hasImageKey, false);
    	// A logo is used only when a path has been stored and the "no image" option is off. Level
    	// H is QR's strongest error correction, so a code partly covered by the logo can still be
    	// read.
    	if(prefs.contains(imagKey)&&!hasImage) {
    		mLogoPath = prefs.getString(imagKey, "");
    		mErrorCorrection = ErrorCorrectionLevel.H;
    	}
    	else {
    		mLogoPath = "";
    		mErrorCorrection = ErrorCorrectionLevel.L;
    	}
    	
    	String charSetKey = getString(R.string.charSet_preference);
    	mCharSet = prefs.getString(charSetKey, "UTF-8");
    	String prefStr = getString(R.string.list_preference_qrcodesize);
    	String qrcodesize = prefs.getString(prefStr, "");
    	int IntQRCodeSize;
        
    	// Large is the default. An empty or non-numeric size string makes parseInt throw, so the
    	// large size stays.
    	IntQRCodeSize = QRCODE_SIZE_L;
		try {
			IntQRCodeSize = Integer.parseInt(qrcodesize);
		} catch(Exception e) {}
		// If parsing fails, APIType keeps its value from the previous call (0 at first).
		try {
		    APIType = Integer.parseInt(APITypeStr);
		} catch(Exception e) {}
		
    	// A parsed size outside 0..2, for example 5, matches no case. sizeX and sizeY then keep
    	// their previous values, which start at 0.
    	switch(IntQRCodeSize) {
	    	case QRCODE_SIZE_L:
	    		sizeX = 350;
	    		sizeY = 350;
	    		break;
	    	case QRCODE_SIZE_M:
	    		sizeX = 230;
	    		sizeY = 230;
	    		break;
	    	case QRCODE_SIZE_S:
	    		sizeX = 120;
	    		sizeY = 120;
	    		break;
	    }
    }    

	@Override
	public void onClick(View v) {
		// b1 starts generation and b2 opens the settings screen.
		if(v == b1) {
			
			initializeGenerator();
			
			StringBuilder txtResult = new StringBuilder();
			txtResult.append(txtInput.getText());
			
			if (txtResult.toString().equals("")){
				Toast.makeText(this, "请输入...", Toast.LENGTH_LONG).show();
			}
			else
			{
				this.contentBuf = txtInput.getText().toString();
	    		// ZXing encodes the raw text, while Google needs a full request URL. For any other
	    		// APIType, url keeps the value from the previous click.
	    		switch(APIType) {
	    		case API_TYPE_ZXING:
	        		this.url = txtResult.toString();
	        		break;
	    		case API_TYPE_GOOGLE:
	        		this.url = getUrl(sizeX, sizeY, txtResult.toString());
	        		break;
	    		default:
	    			break;
	    		}
				if (this.url != null && !this.url.equals("")){
					// Generation runs in a background task. The empty-url check stops an empty
					// request from being sent.
					new UpdateQRCode().execute(this.url);
				}
				else
				{
					Toast.makeText(this, "请输入...", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v == b2){
			updatePreferences();
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Saving and sharing both write to external storage, so the action dialog is offered only
		// when that storage exists and is writable.
		if (!Environment.getExternalStorageDirectory().exists() || !Environment.getExternalStorageDirectory().canWrite()){
			Toast.makeText(this, "当前手机内存卡不可用，无法执行二维码保存及分享等操作！", Toast.LENGTH_LONG).show();
		} else if(v == imageview || v == mGifView){
			showDialog(ACTION_DIALOG);
		}
		// Returning false leaves the long-click event unconsumed.
		return false;
	}
	
	/**
	 * The image is written asynchronously. The saving dialog stays open until savingComplete, or
	 * onResume, dismisses it.
	 */
	private void saveFile(String dir, String fileName){
		mSaveToDiskTask = new SaveToDiskTask();
		mSaveToDiskTask.setImageSavedListener(this);
		if(mImageFormat.equals("gif")){
			mSaveToDiskTask.setImageViewToSave(mImageFormat, mGifImage);
		} else {
			mSaveToDiskTask.setImageViewToSave(mImageFormat, qRCodeBitmap);
		}
		mSaveToDiskTask.execute(dir, fileName);
		Log.i(TAG, "---saveFile---Format: "+mImageFormat+", Path: "+dir+fileName);
		showDialog(SAVING_DIALOG);
	}
	
	/**
	 * Builds a name from year digits, a two-digit month and a two-digit day plus the image
	 * extension; month 3 becomes "03". If that file already exists, the part after the date is
	 * replaced with "_1", then "_2" and so on, so suffixes never pile up. The folder is made with
	 * mkdir, which creates one level only.
	 */
	private String getAvailableName(String rootDir) throws SecurityException{
			File root = new File(rootDir);
			if(!root.exists() || !root.isDirectory())
				root.mkdir();
			StringBuilder builder = new StringBuilder();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;// 0-January: 1 - February...
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			builder.append(year);
			builder.append(month > 9 ? month : "0"+month);
			builder.append(day > 9 ? day : "0"+day);
			int len = builder.length();
			builder.append(".");
			builder.append(mImageFormat);
			int i = 1;
			while(new File(root, builder.toString()).exists()) {
				builder.replace(len, builder.length(), "_"+i);
				builder.append(".");
				builder.append(mImageFormat);
				i++;
			}
		return builder.toString();
	}
	
	public void updatePreferences() {   
        Intent settingsActivity = new Intent(getBaseContext(), BarcodeGeneratorSetting.class);   
        startActivity(settingsActivity);   
    }

	/**
	 * For 230x230, level H and UTF-8, the query becomes
	 * "cht=qr&chs=230x230&chld=H&choe=UTF-8&chl=" followed by the URL-encoded text. If the charset
	 * is unsupported, chl stays empty.
	 */
	private String getUrl(int sizeX, int sizeY, String txt) {
		StringBuilder result = new StringBuilder();
		result.append("http://chart.apis.google.com/chart?cht=qr&chs=");
		result.append(sizeX).append('x').append(sizeY);
		if (mErrorCorrection.equals(ErrorCorrectionLevel.H)){
			result.append("&chld=H");
		} else {
			result.append("&chld=L");
		}
		result.append("&choe=").append(mCharSet);
		result.append("&chl=");
		String s = encodeStr(txt, mCharSet);
		try {
			String encodedUrl = URLEncoder.encode(s, mCharSet);
			result.append(encodedUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Returns BITMAP_NULL for an unrecognised APIType and for any IOException.
	 */
	private int getBitmapForPic(String picUrl) {
		// BITMAP_NOT_NULL is returned only when the chosen encoder produced a bitmap, which it
		// stores in qRCodeBitmap.
		int re = BITMAP_NULL;
		try {
			switch (APIType) {
			case API_TYPE_ZXING:
				re = encodeByZXing(picUrl);
				break;
			case API_TYPE_GOOGLE:
				re = encodeByGoogleAPI(picUrl);
				break;
			}
		} catch(IOException e) {
			e.printStackTrace();
			re = BITMAP_NULL;
		}
		return re;
	}
	
	/**
	 * 通过google api生成二维码
	 * @param strUrl
	 * @return BITMAP_NOT_NULL/BITMAP_NULL
	 * @throws IOException
	 */
	public final int encodeByGoogleAPI(String strUrl) throws IOException {
		Log.i(TAG, "---encodeByGoogleAPI---"+"Url: "+strUrl);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(strUrl);
		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream input = entity.getContent();
			// The response body is buffered in a fixed 1 MiB array (1,048,576 bytes), filled 256
			// bytes per read. A body larger than that aborts the request and throws, and
			// getBitmapForPic turns that into BITMAP_NULL.
			byte[] bitImage = new byte[1024*1024];
			byte[] data = new byte[256];
			int totalSize = 0;
			while(true) {
				int size = input.read(data);
				if(size == -1) {
					if(totalSize > 0) {
						qRCodeBitmap = BitmapFactory.decodeByteArray(bitImage, 0, totalSize);
					} else {
						qRCodeBitmap = null;
					}
					break;
				}
				if(size > bitImage.length - totalSize) {
					httpget.abort();
					throw new IOException("Image data exceeds " + bitImage.length + " bytes");
				}
				System.arraycopy(data, 0, bitImage, totalSize, size);
				totalSize += size;
			}
		} else {
			qRCodeBitmap = null;
		}
		// Aborting the request releases its connection after the body has been read.
		httpget.abort();
		return qRCodeBitmap != null ? BITMAP_NOT_NULL: BITMAP_NULL;
	}

	/**
	 * The hints pass the error-correction level and charset to ZXing. sizeX is used as the code
	 * size and mCodeColor as the module colour.
	 */
	public int encodeByZXing(String content) {
		Map<EncodeHintType, Object> hints 
		= new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.ERROR_CORRECTION, mErrorCorrection);
		hints.put(EncodeHintType.CHARACTER_SET, mCharSet);
		Log.i(TAG, "---getImageFromZXing---"+"mCharSet:"+mCharSet);
		QRCodeEncoder encode = 
				new QRCodeEncoder(BarcodeFormat.QR_CODE, sizeX, mCodeColor, hints);
		try {
			qRCodeBitmap = encode.encodeAsBitmap(encodeStr(content, mCharSet));
			this.mContentStr = content;
		} catch (WriterException e) {
			e.printStackTrace();
			return BITMAP_NULL;
		}
		Log.i(TAG, "---encodeByZXing---"+"Content: "+content);
		return BITMAP_NOT_NULL;
	}
	
	/**
	 * Converts the text to bytes in charSet and decodes it back, so characters the charset cannot
	 * represent are replaced. A null src returns null, and an unsupported charset returns src
	 * unchanged.
	 */
	public String encodeStr(String src, String charSet) {
		Log.i(TAG, "---"+src+" encoding to "+charSet);
		String str = null;
		if (src != null){
			try {
				byte[] sbyte = src.getBytes(charSet);
				str = new String(sbyte, charSet);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				str = src;
			}
		}
		return str;
	}
	
	/**
	 * Called from doInBackground, so the bitmap work happens off the UI thread. The format
	 * preference is read here, and only when a bitmap exists.
	 */
	private void imageEdit() {
		if (qRCodeBitmap != null){
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
			String imageFormatKey = getString(R.string.image_format_preference);
			mImageFormat = pre.getString(imageFormatKey, "jpg");
			if (mImageFormat.equals("gif")) {
				bitmapToGif();
			} else {
				Bitmap buf = bitmapAddLogo(qRCodeBitmap);
				// bitmapAddLogo returns its input when no logo is applied. Only when it returns a
				// new bitmap is the old one recycled and replaced.
				if(!buf.equals(qRCodeBitmap)) {
					qRCodeBitmap.recycle();
					qRCodeBitmap = buf;
				}
			}
		}
	}

	/**
	 * Returns srcBitmap unchanged when no logo path is set or the logo file cannot be decoded.
	 */
	private Bitmap bitmapAddLogo(Bitmap srcBitmap) {
		Bitmap bitmap = srcBitmap;
		if(qRCodeBitmap != null && mLogoPath != "") {
			Bitmap logo = BitmapFactory.decodeFile(mLogoPath);
			if(logo != null) {
				bitmap = ImageUtil.overlay(srcBitmap, logo);
				logo.recycle();
			}
		}
		return bitmap;
	}
	
	private void bitmapToGif() {
		if(qRCodeBitmap != null) {
			Bitmap bitmaps[] = null;
			Bitmap buf = bitmapAddLogo(qRCodeBitmap);
			// Without a logo the GIF has one frame. With a logo it alternates between the plain
			// code and the logo version. mGifImage is replaced only when the encoder wrote some
			// bytes, so a failed encode keeps the previous GIF.
			if(buf.equals(qRCodeBitmap)) {
				bitmaps = new Bitmap[] {qRCodeBitmap};
			} else {
				bitmaps = new Bitmap[] {qRCodeBitmap, buf};
			}
			ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
			ImageUtil.bitmapToGif(bitmaps, byteOs, 1000);
			if (byteOs.size() > 0) {
				mGifImage = byteOs.toByteArray();
			}
		}
	}
	
	/**
	 * On failure the error dialog matches the generator used, and each one suggests the other
	 * generator.
	 */
	private void displayImage(int result){
		if(result == BITMAP_NULL) {
    		switch (APIType) {
    		case API_TYPE_ZXING:
    			showDialog(ERROR_ZXING_DIALOG);
    			break;
    		case API_TYPE_GOOGLE:
    			showDialog(ERROR_GOOGLE_DIALOG);
    			break;
    		} 			
		} else {
			if(mImageFormat.equals("gif")) {
				displayGif();
			} else {
				displayBitmap();
			}
		}
	}
	
	private void displayGif() {
		if(mGifImage != null) {
			// Only one of the two image views is shown at a time. The enabled flag tracks which
			// one is active, so the visibility is switched only when it changes.
			if (imageview.isEnabled()) {
				imageview.setEnabled(false);
				imageview.setVisibility(View.INVISIBLE);
			}
			if (!mGifView.isEnabled()) {
				mGifView.setEnabled(true);
				mGifView.setVisibility(View.VISIBLE);
			}
			// Limit the shown width of GifView
			if(sizeX > 300) {
				mGifView.setShowDimension(300, 300);
			} else {
				mGifView.setShowDimension(sizeX, sizeX);
			}
			mGifView.setGifImage(mGifImage);
		}
	}
	
	private void displayBitmap() {
		if(qRCodeBitmap != null) {
			if (mGifView.isEnabled()) {
				mGifView.setEnabled(false);
				mGifView.setVisibility(View.INVISIBLE);
			}
			if (!imageview.isEnabled()) {
				imageview.setEnabled(true);
				imageview.setVisibility(View.VISIBLE);
			}
			imageview.setImageBitmap(qRCodeBitmap);
		}
	}
	
	/**
	 * The progress dialog is created in onPreExecute and dismissed in onPostExecute, both on the
	 * UI thread. The encoding and image edits run in doInBackground.
	 */
	private class UpdateQRCode extends AsyncTask<String, Void, Integer>{
		ProgressDialog progressDialog;
		@Override
		protected Integer doInBackground(String... urls) {
			int result = BITMAP_NULL;
			Log.i(TAG, "---UpdateQRCode---donInBackground");
			if (getBitmapForPic(urls[0]) == BITMAP_NOT_NULL) {
				imageEdit();
				result = BITMAP_NOT_NULL;
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MobiBarcodeGenerator.this, "正在生成QRCode二维码", "请稍等......", true, true);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			Log.i(TAG, "---UpdateQRCode---onPosExecute");
			// Only a successful generation promotes the text typed at click time, held in
			// contentBuf, to the content used for sharing.
			mContentStr = result == BITMAP_NOT_NULL ? contentBuf : mContentStr;
			progressDialog.dismiss();
			displayImage(result);
		}

	}

	@Override
	public void savingComplete(int saveStatus, String filePath) {
		Log.i(TAG, "SavingComplete triggered!");
		dismissDialog(SAVING_DIALOG);
		Log.i(TAG, "Saving Progress Dialog Dimissed!");
		// SAVED is treated as success, and any other status as failure.
		if (saveStatus == SaveToDiskTask.SAVED){
			switch(shareBy) {
			case SHARE_BY_NONE:
				Toast.makeText(this, "文件已保存到：\n"+filePath, Toast.LENGTH_LONG).show();
				break;
			case SHARE_BY_EMAIL:
				shareByEmail(filePath);
				break;
			case SHARE_BY_WEIBO:
				shareByWeibo(filePath);
				break;
			}
			shareBy = SHARE_BY_NONE;
		} else {
			switch(shareBy) {
			case SHARE_BY_NONE:
				Toast.makeText(this, "文件保存失败！", Toast.LENGTH_LONG).show();
				break;
			case SHARE_BY_EMAIL:
				Toast.makeText(this, "发送失败！", Toast.LENGTH_LONG).show();
				break;
			case SHARE_BY_WEIBO:
				Toast.makeText(this, "分享失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
	/**
	 * The chooser is started with request code 0; onActivityResult only passes results on to the
	 * superclass.
	 */
	private void shareByEmail(String filePath) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("Message/*");
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(
				new File(filePath)));
		i.putExtra(Intent.EXTRA_SUBJECT, "二维码");
		startActivityForResult(Intent.createChooser(i, "通过邮件发送"), 0);
	}
	
	private void shareByWeibo(String filePath) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_TEXT, "#二维码分享#"+mContentStr);
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		try {
			// The intent names an explicit activity class inside an external package.
			// createPackageContext throws NameNotFoundException when that package is absent, and a
			// missing activity throws ActivityNotFoundException.
			Context context = createPackageContext("com.sina.weibo", Context.CONTEXT_IGNORE_SECURITY);
			i.setClassName(context, "com.sina.weibo.EditActivity");
			startActivityForResult(i, 1);
		} catch(ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "没有找到新浪微博客户端。", Toast.LENGTH_LONG).show();
			this.showDialog(ERROR_SHARE_BY_WEIBO);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "没有找到新浪微博客户端。", Toast.LENGTH_LONG).show();
			this.showDialog(ERROR_SHARE_BY_WEIBO);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialogs are built once per id and reused by later showDialog calls, so anything
    	// that changes between uses has to be set outside this method.
    	Dialog dialog = null;
        switch(id) {
        case SAVING_DIALOG:
        	mProgressDialog = new ProgressDialog(this);
			DialogInterface.OnClickListener savingButtonListener = 
				new DialogInterface.OnClickListener() {
					// The cancel button closes the dialog and cancels the save with interruption
					// allowed.
					public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mSaveToDiskTask.cancel(true);
					}
			};
        	mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
        	mProgressDialog.setTitle("存储图像");
        	mProgressDialog.setMessage("请稍候...");
        	mProgressDialog.setIndeterminate(true);
        	mProgressDialog.setCancelable(false);
        	mProgressDialog.setButton("取消", savingButtonListener);
        	mProgressDialog.setButton("停止", savingButtonListener);
        	dialog = mProgressDialog;
        	break;
        case FILE_NAME_DIALOG:
        	dialog = new AlertDialog.Builder(this)
        			.setTitle("请输入文件名")
        			.setIcon(android.R.drawable.ic_dialog_info)
        			.setView(fileNameEdit)
        			.setPositiveButton("确定",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An email share saves to the temporary folder, which onDestroy
							// empties. A plain save goes to ROOT_DIR.
							if(shareBy == SHARE_BY_EMAIL)
								saveFile(TMP_DIR, fileNameEdit.getText().toString());
							else
								saveFile(ROOT_DIR, fileNameEdit.getText().toString());
						}
        	        })
        	        .setNegativeButton("取消", null)
        	        .create();
        	break;
        case ERROR_ZXING_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setTitle("错误！")
					.setMessage("无法生成二维码，请重新输入，或者“设置→生成方式→GOOGLE API”再尝试")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton("确定", null)
					.create();
			break;
        case ERROR_GOOGLE_DIALOG:
        	dialog = new AlertDialog.Builder(this)
        			.setTitle("错误！")
        			.setMessage("无法生成二维码，请检查网络连接，或者“设置→生成方式→本地生成”再尝试")
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setNegativeButton("确定", null)
        			.create();
        	break;
        case ACTION_DIALOG:
        	dialog = new AlertDialog.Builder(MobiBarcodeGenerator.this)
                    .setTitle("选择操作")
                    .setItems(new String[]{"保存为图片文件", "通过邮件发送", "分享到新浪微博"}, 
                    		new DialogInterface.OnClickListener() {
        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					switch(which){
        					case 0:
        						shareBy = SHARE_BY_NONE;
            					fileNameEdit.setText(getAvailableName(ROOT_DIR));
            					showDialog(FILE_NAME_DIALOG);
        						break;
        					case 1:
        						shareBy = SHARE_BY_EMAIL;
        						fileNameEdit.setText(getAvailableName(TMP_DIR));
        						showDialog(FILE_NAME_DIALOG);
        						break;
        					// A share to SHARE_BY_WEIBO skips the file-name dialog and saves
        					// straight to the temporary folder under a generated name.
        					case 2:
        						shareBy = SHARE_BY_WEIBO;
        						fileNameEdit.setText(getAvailableName(TMP_DIR));
        						saveFile(TMP_DIR, getAvailableName(TMP_DIR));
        						break;
        					}
        				}
        			})
                    .setNegativeButton("取消", null)
                    .create();
        	break;
        case ERROR_SHARE_BY_WEIBO:
        	dialog = new AlertDialog.Builder(this)
					.setTitle("错误！")
					.setMessage("在该设备上没有找到新浪微博客户端，请确认是否已安装")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton("确定", null)
					.create();
        	break;
        }
        return dialog;
    } 
    
    @Override
    protected void onResume() {
    	// The listener is attached again on resume. If the save finished while the activity was
    	// away, its saving dialog is closed here.
    	if (mSaveToDiskTask != null){
    		mSaveToDiskTask.setImageSavedListener(this);
    		if (mSaveToDiskTask.getStatus() == AsyncTask.Status.FINISHED){
    			dismissDialog(SAVING_DIALOG);
    			Log.i(TAG, "onResume--------Saving Dialog dismissed!");
    		}
    	}
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// An unfinished save is cancelled without interruption, and the listener is removed so the
    	// task cannot call back into a destroyed activity.
    	if (mSaveToDiskTask != null){
    		if(mSaveToDiskTask.getStatus() != AsyncTask.Status.FINISHED) {
    			mSaveToDiskTask.cancel(false);
    		}
    		mSaveToDiskTask.setImageSavedListener(null);
    	}
    	if (mGifView != null) {
    		mGifView.clean();
    	}
    	// Removes the temporary files written for sharing.
    	clearTmp();
    	super.onDestroy();
    }

    /**
     * Deletes only the files directly inside TMP_DIR. listFiles can return null, for example on an
     * I/O error, and that case is skipped.
     */
    private void clearTmp() {
    	File tmpDir = new File(TMP_DIR);
    	if(tmpDir.exists() && tmpDir.isDirectory()) {
    		File[] files = tmpDir.listFiles();
    		if (files != null && files.length > 0) {
    			for (File file : files) {
					file.delete();
				}
    		}
    	}
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
