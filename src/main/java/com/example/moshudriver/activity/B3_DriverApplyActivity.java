/*
 * Collects a rider's certification details (real name, gender, ID number, plate number and two
 * photos) and submits them with the mobile, password and invite code passed in by the previous
 * screen. onCreate reads those extras and initView wires every control to onClick. Tapping a photo
 * label sets isHeadPicture or isVerifyPicture and opens a camera/gallery dialog. onActivityResult
 * then chains the capture or pick into a crop activity and finally scales the crop into avatar or
 * vetify_avatar. The apply button runs the checks in order and calls mUserApply.certify, whose
 * reply arrives in OnMessageResponse; an EventBus message with what == 0 also closes the screen.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.Utils.ImageUtil;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.BeeFramework.view.ToastView;
import com.example.moshudriver.R;
import com.example.moshudriver.model.UserModel;
import com.example.moshudriver.protocol.ENUM_USER_GENDER;
import com.example.moshudriver.protocol.USER;
import com.example.moshudriver.protocol.usercertifyResponse;
import com.example.moshudriver.tools.O2OMobileAppConst;
import com.example.moshudriver.utils.VerifyIdCard;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑士注册
 * 
 */
public class B3_DriverApplyActivity extends BaseActivity implements
		BusinessResponse, OnClickListener {
	/** 用户真实姓名*/
	private EditText et_driver_real_name;
	/** 性别 */
	private TextView tv_driver_gender;
	/** 身份证号码*/
	private EditText et_driver_identification;
	/** 手持身份证照片*/
	private TextView tv_driver_identification;
	/** 车牌号填写*/
	private EditText et_motoId;
	/** 返回图标*/
	private ImageView iv_backhome;
	/** 确定按钮*/
	private Button btn_apply;
	/** 复选框*/
	private CheckBox cb_agree;
	/** 会员协议*/
	private TextView tv_agree;
	/** 骑士照片*/
	private RoundedWebImageView driver_avatar;
	/** 上传审核照片*/
	private RoundedWebImageView v_avatar;
	/** 上传头像*/
	private TextView tv_driver_head_portrait;
	private USER mUser;
	/**
	 * Registered as a response listener in onCreate; the certify request in this class goes
	 * through mUserApply instead.
	 */
	private UserModel mUserModel;
	/**
	 * Set in onCreate from the launching intent; being static, these values are shared by every
	 * instance of this activity.
	 */
	private static String mobile;
	private static String password;
	private static String invite;
	/** 骑手性别*/
	private ENUM_USER_GENDER sex ;
	/** 对话框*/
	private Dialog mDialog;
	/** 拍摄照片的File数据*/
	private File mFile;
	/** 拍摄的照片存储位置目录*/
	private File mFileDir;
	/** 拍摄的照片存储名称*/
	private String mFileName = "";
	/**
	 * Intent extra key read in initView into mUserId, which defaults to 0 when the extra is
	 * absent.
	 */
	public static final String USER_ID = "user_id";
	private Bitmap photo;
	/**
	 * Camera and gallery results both lead on to a crop started with REQUEST_PHOTOZOOM, whose
	 * output is found through mImagePath.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_PHOTOZOOM = 3;
	/** 保存路径*/
	private String mImagePath;
	/** 文件*/
	private File avatar;
	/** 文件*/
	private File vetify_avatar;
	/** 文件保存位置，截图后*/
	private File mFileZoomDir;
	/** 用户modal*/
	private UserModel mUserApply;
	private int mUserId;
	/**
	 * Set by onClick just before the photo dialog opens; together they pick the crop method and
	 * which file field and preview receive the result.
	 */
	public boolean isHeadPicture = false;
	public boolean isVerifyPicture = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every view with
		// findViewById.
		setContentView(R.layout.activity_driver_apply);
		initView();
		Intent intent = getIntent();
		// Relies on the launching intent carrying extras; getExtras returns null for an intent
		// without them.
		Bundle bundle = intent.getExtras();
		// 读取上一页面传来的注册数据
		mobile = bundle.getString(B1_SignupVerifyActivity.MOBILE);
		password = bundle.getString(B1_SignupVerifyActivity.PASSWORD);
		invite = bundle.getString(B1_SignupVerifyActivity.INVITE);
		mUserModel = new UserModel(this);
		mUserModel.addResponseListener(this);
		// 进行EventBus的注册
		EventBus.getDefault().register(this);
	}

	private void initView() {
		mUserApply = new UserModel(this);
		mUserApply.addResponseListener(this);
		mUserId = getIntent().getIntExtra(USER_ID, 0);
		tv_driver_head_portrait = (TextView) findViewById(R.id.tv_driver_head_portrait);
		et_driver_real_name = (EditText) findViewById(R.id.et_driver_real_name);
		tv_driver_gender = (TextView) findViewById(R.id.tv_driver_gender);
		// Gender starts as "男", so the apply button maps it to MAN unless the dialog changes it.
		tv_driver_gender.setText("男");
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		et_motoId = (EditText)findViewById(R.id.et_motoId);
		et_driver_identification = (EditText) findViewById(R.id.et_driver_identification);
		tv_driver_identification = (TextView) findViewById(R.id.tv_driver_identification);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		driver_avatar = (RoundedWebImageView) findViewById(R.id.driver_avatar);
		v_avatar = (RoundedWebImageView) findViewById(R.id.v_avatar);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		// 文字加下划线的实现
		tv_agree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 设置监听器
		tv_agree.setOnClickListener(this);
		tv_driver_identification.setOnClickListener(this);
		et_driver_identification.setOnClickListener(this);
		driver_avatar.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
		iv_backhome.setOnClickListener(this);
		tv_driver_head_portrait.setOnClickListener(this);
		tv_driver_gender.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view id; an id without a case falls through the switch and does
	 * nothing.
	 */
	public void onClick(View v) {
		// 进行控键判断，确定是哪个控件被单机
		String driver_real_name ;
		String driver_identification;
		switch (v.getId()) {
		case R.id.iv_backhome:
			CloseKeyBoard();
			finish();
			break;
			// driver自己完善可能上传的照片
		case R.id.tv_driver_head_portrait:
			// Marks the next photo as the head portrait, so it is cropped by startPhotoZoom and
			// stored in avatar.
			isVerifyPicture = false;
			isHeadPicture = true;
			showDialog();
			break;
			//审核照片
		case R.id.tv_driver_identification:
			// Marks the next photo as the verification photo, so it is cropped by startVerifyPhotoZoom
			// and stored in vetify_avatar.
			isVerifyPicture = true;
			isHeadPicture = false;
			showDialog();
			break;
			//骑手性别选择
		case R.id.tv_driver_gender:
			showSelectGenderDialog();
			break;
			//会员协议的点击
		case R.id.tv_agree:
			Intent i = new Intent(this,B3_DeclareActivity.class);
			startActivity(i);
			break;
		// The checks run top to bottom; the first one that fails shows a centred toast and
		// returns, and certify is sent only when all pass.
		case R.id.btn_apply:
			driver_real_name = et_driver_real_name.getText().toString().trim();
			driver_identification = et_driver_identification.getText().toString().trim();
				// Any gender text other than "女" becomes MAN.
				if (tv_driver_gender.getText().toString().equals("女")) {
					sex = ENUM_USER_GENDER.WOMAN;
				}else {
					sex = ENUM_USER_GENDER.MAN;
				}
				//真实姓名处于空的状态下
			if ("".equals(driver_real_name)) {
				ToastView toast = new ToastView(this,
						getString(R.string.please_input_your_real_name));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				et_driver_real_name.requestFocus();
				return;
				//性别处理空
			}else if (sex == null) {
				ToastView toast = new ToastView(this,
						getString(R.string.please_input_verify_sex));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				tv_driver_gender.requestFocus();
				return;
				//身份证号码处于空
			} else if ("".equals(driver_identification)){
				ToastView toast = new ToastView(this,
						getString(R.string.please_input_verify_indentification));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				et_driver_identification.setText("");
				et_driver_identification.requestFocus();
				return;
				//身份证号码长度不正确或是身份证不是真的
			} else  if (driver_identification.length() < 17
					|| VerifyIdCard.verify(driver_identification) == false) {
				ToastView toast = new ToastView(this,
						getString(R.string.please_input_verify_indentification));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				et_driver_identification.requestFocus();
				return;
			}else if (avatar == null) {
				ToastView toast = new ToastView(this,
						getString(R.string.please_input_verify_head));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				et_driver_identification.requestFocus();
				return;
			}else if (vetify_avatar == null) {
				ToastView toast = new ToastView(this,
						getString(R.string.please_input_verify_head));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				et_driver_identification.requestFocus();
				return;
			} else if (mobile == null) {
				ToastView toast = new ToastView(this,
						getString(R.string.please_input_mobile_phone));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				et_driver_identification.requestFocus();
				return;
			}  else if (!cb_agree.isChecked()) {
				ToastView toast = new ToastView(this,
						"请同意摩叔注册协议！");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else {
				// The plate number is optional; an empty string is sent when the field has no
				// text.
				mUserApply.certify(driver_real_name, driver_identification, sex, avatar, mobile,
						 password, invite, vetify_avatar,et_motoId.getText()==null?"":et_motoId.getText().toString());
			}
			break;
		}
	}
	
	/**
	 * mDialog is shared with showDialog; each call replaces it with a new dialog, and each choice
	 * dismisses it and writes the gender text.
	 */
	private void showSelectGenderDialog(){
		View view = View.inflate(this, R.layout.gender_view, null);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		TextView gender_men = (TextView) view.findViewById(R.id.gender_men);
		TextView gender_women = (TextView) view.findViewById(R.id.gender_women);
		gender_men.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				tv_driver_gender.setText("男");
			}
		});
		gender_women.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				tv_driver_gender.setText("女");
			}
		});
	
	}

	private void showDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.photo_dialog,
				null);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		LinearLayout rl_camera = (LinearLayout) view
				.findViewById(R.id.register_camera);
		LinearLayout rl_photo = (LinearLayout) view
				.findViewById(R.id.register_photo);
		rl_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The capture directory is created only on the first camera tap of this activity
				// instance.
				if (mFileDir == null) {
					mFileDir = new File(O2OMobileAppConst.FILEPATH
							+ "img/");
					if (!mFileDir.exists()) {
						mFileDir.mkdirs();
					}
				}
				// Every capture goes to the same temp.jpg, so a new shot replaces the previous
				// one; onActivityResult reads the file back through mFileName.
				mFileName = O2OMobileAppConst.FILEPATH + "img/"
						+ "temp.jpg";
				mFile = new File(mFileName);
				// The file URI is passed as EXTRA_OUTPUT so the camera writes the full image to
				// disk, and return-data false asks for no thumbnail in the result.
				Uri imageuri = Uri.fromFile(mFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
				intent.putExtra("return-data", false);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});

		rl_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The picked image comes back as a content URI in data.getData(), which is handed
				// straight to the crop step.
				Intent picture = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, REQUEST_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving the flags and any earlier photo files as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// Only continues to cropping when the camera actually wrote the temp file.
				File files = new File(mFileName);
				// 拍摄的照片存在时，进入截图
				if (files.exists()) {
					// mImagePath is replaced by the crop output path that the zoom method returns,
					// which is where the REQUEST_PHOTOZOOM branch looks for the result.
					mImagePath = mFileName;
					if (isHeadPicture) {
						mImagePath = startPhotoZoom(Uri.fromFile(new File(
								mImagePath)));
					}else {
						mImagePath = startVerifyPhotoZoom(Uri.fromFile(new File(
								mImagePath)));
					}
				}

			} else if (requestCode == REQUEST_PHOTO) {
				// A gallery result without data is ignored, so no crop starts.
				if (data != null) {
					Uri selectedImage = data.getData();
					if (isHeadPicture) {
						mImagePath = startPhotoZoom(selectedImage);
					}else {
						mImagePath = startVerifyPhotoZoom(selectedImage);
					}
				}

			} else if (requestCode == REQUEST_PHOTOZOOM) {
				System.out.println("开始保存");
				// f is the crop output file named by the zoom method, not the original capture.
				File f = new File(mImagePath);
				if (f.exists()) {
					if (isHeadPicture ) {
						System.out.println("显示图片");
						System.out.println("avatarmImagePath"+mImagePath);
						// The scaled copy from ImageUtil.zoomImage(path, 350) is what gets
						// uploaded, while the preview is decoded from the unscaled crop file.
						avatar = new File(ImageUtil.zoomImage(mImagePath, 350));
						System.out.println("avatar"+avatar);
						try {
							InputStream is = new FileInputStream(mImagePath);
							driver_avatar.setImageBitmap(BitmapFactory.decodeStream(is));
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (isVerifyPicture) {
						// The verification photo is scaled with zoomImage1 and a limit of 800
						// rather than 350, and shown in v_avatar.
						vetify_avatar = new File(ImageUtil.zoomImage1(mImagePath, 800));
						System.out.println("vetify_avatar"+vetify_avatar);
						System.out.println("vetify_avatarmImagePath"+mImagePath);
						try {
							InputStream is = new FileInputStream(mImagePath);
							v_avatar.setImageBitmap(BitmapFactory.decodeStream(is));
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					System.out.println("保存完成");
				} else {
					// Shown when the crop activity reported success but left no file at
					// mImagePath.
					ToastView toast = new ToastView(this,
							getString(R.string.photo_not_exsit));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * 其实就是截图嘛
	 * 
	 * @param uri
	 * @return
	 */
	private String startVerifyPhotoZoom(Uri uri) {
		// Starts the system crop activity on the given image and returns the path it was asked to
		// write to.
		System.out.println("开始截图");
		mFileZoomDir = null;
		if (mFileZoomDir == null) {
			mFileZoomDir = new File(O2OMobileAppConst.VERIFY_FILEPATH
					+ "img/");
			if (!mFileZoomDir.exists()) {
				mFileZoomDir.mkdirs();
			}
		}
		String fileName = "/temp.jpg";
		// VERIFY_FILEPATH is used here, so the verification crop is written apart from the camera
		// capture file.
		String filePath = mFileZoomDir + fileName;
		File loadingFile = new File(filePath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values ask for a square crop; no output size is given, so the crop app
		// chooses it.
		intent.putExtra("aspectX", 400);
		intent.putExtra("aspectY", 400);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(loadingFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_PHOTOZOOM);
		System.out.println("结束截图");
		// Returned before the crop has run; the file only exists once the REQUEST_PHOTOZOOM result
		// arrives.
		return filePath;
	}

	private String startPhotoZoom(Uri uri) {
		// Same crop request as startVerifyPhotoZoom, but written under FILEPATH.
		System.out.println("开始截图");
		mFileZoomDir = null;
		if (mFileZoomDir == null) {
			mFileZoomDir = new File(O2OMobileAppConst.FILEPATH
					+ "img/");
			if (!mFileZoomDir.exists()) {
				mFileZoomDir.mkdirs();
			}
		}
		String fileName = "/temp.jpg";
		// The directory is FILEPATH + "img/", the same one the camera uses, so this path names the
		// camera's temp.jpg and a cropped camera shot replaces the original capture.
		String filePath = mFileZoomDir + fileName;
		File loadingFile = new File(filePath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 400);
		intent.putExtra("aspectY", 400);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(loadingFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("return-data", false);
      
		startActivityForResult(intent, REQUEST_PHOTOZOOM);
		System.out.println("结束截图");
		return filePath;
	}



	/**
	 * 处理审核申请的返回结果
	 * 
	 * @param url
	 * @param jo
	 * @throws JSONException
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		 // Only the certify reply is handled; other URLs reaching this listener are ignored.
		 if(url.endsWith("/user/certify")){
				usercertifyResponse response = new usercertifyResponse();
				response.fromJson(jo);
				// On success the rider is told to wait for approval, sent to sign-in, and this
				// screen is finished; on failure the screen stays open with focus moved back to
				// the name field.
				if (response.succeed == 1) {
					Toast.makeText(this, "申请成功，等待审核通过即可登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(this,B0_SigninActivity.class);
					startActivity(intent);
					finish();
				}
				else {
					et_driver_real_name.requestFocus();
				}
		 }
	}


	/**
	 * 将输入法关闭掉
	 */
	private void CloseKeyBoard() {
		// Any view token from this window works for hiding the keyboard; the name field is used
		// here.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_driver_real_name.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// 进行解注册
		EventBus.getDefault().unregister(this);
		// Unregistering first means no EventBus event reaches onEvent while the activity is being
		// torn down.
		super.onDestroy();
	}

	/**
	 * Every posted event is cast to Message, so only Message events are expected here; what == 0
	 * closes this screen and other values are ignored.
	 */
	public void onEvent(Object event) {
		Message message = (Message) event;
		if (message.what == 0) {
			finish();
		}

	}

}
