/*
 * Collects a device record (name, serial, phone numbers, password, user numbers and a Bluetooth
 * address), validates it and returns it to the caller. onCreate reads the launch extras, pre-fills
 * the form in "edit" mode, and registers searchDevices. The search button lists bonded devices and
 * starts discovery, and the receiver appends unbonded devices it finds to the same lstDevices
 * list. Tapping a row copies its address into bt_adress. The save dialog runs start_to_register,
 * which sends back RESULT_OK with a bundle on success. The return dialog sends back
 * RESULT_FIRST_USER.
 */
package com.dranezo.geosafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class bt_activity extends Activity {   
	public static BluetoothSocket btSocket;

	Button btnSearch, btnDis, btout, bt_send;

	ListView lvBTDevices;

	/**
	 * Launch mode from the "id" extra; start_to_register compares it against "add" and "edit", and
	 * the caller must supply it because onCreate calls equals on it.
	 */
	String id;


	/**
	 * Passed back unchanged in the result bundle so the caller can find the row being saved.
	 */
	String key_id;


	/**
	 * Name at launch; in edit mode the duplicate-name lookup runs only when the name differs from
	 * this value.
	 */
	String old_name;

	Boolean allxist;

	ArrayAdapter<String> adtDevices;

	/**
	 * Backing list of adtDevices, written by both the search click and searchDevices; each entry
	 * is "label|name|address" and ItemClickEvent depends on that layout.
	 */
	List<String> lstDevices = new ArrayList<String>();

	BluetoothAdapter btAdapt;

	EditText bt_editText1, bt_editText2, bt_editText3, bt_editText4,
			bt_password, bt_user1, bt_user2, bt_user3, bt_user4, bt_user5;// 设备名称,SN码，设备电话号码，位置短信发送号码,主机密码，用户特权号码
	
	TextView bt_adress;// 地址

	RadioButton master, user;		

	LinearLayout bt_user_all;

	/**
	 * Passed back unchanged in the result bundle.
	 */
	String postion ;
	String type ;

	Context mmcontext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, because Android rejects window features
		// once content has been set.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.bt_main);

		mmcontext = bt_activity.this;

		btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new ClickEvent());

		btout = (Button) this.findViewById(R.id.goto_mainmenu_from_BT_button);
		btout.setOnClickListener(new ClickEvent());

		lvBTDevices = (ListView) this.findViewById(R.id.lvDevices);
		adtDevices = new ArrayAdapter<String>(bt_activity.this,
				android.R.layout.simple_list_item_1, lstDevices);
		lvBTDevices.setAdapter(adtDevices);
		lvBTDevices.setOnItemClickListener(new ItemClickEvent());

		btAdapt = BluetoothAdapter.getDefaultAdapter();

		bt_editText1 = (EditText) findViewById(R.id.bt_editText1);
		bt_editText2 = (EditText) findViewById(R.id.bt_editText2);
		bt_editText3 = (EditText) findViewById(R.id.bt_editText3);
		bt_editText4 = (EditText) findViewById(R.id.bt_editText4);
		bt_user1 = (EditText) findViewById(R.id.bt_user1);
		bt_user2 = (EditText) findViewById(R.id.bt_user2);
		bt_user3 = (EditText) findViewById(R.id.bt_user3);
		bt_user4 = (EditText) findViewById(R.id.bt_user4);
		bt_user5 = (EditText) findViewById(R.id.bt_user5);

		bt_adress = (TextView) findViewById(R.id.bt_adress);

		bt_send = (Button) findViewById(R.id.bt_send);

		bt_password = (EditText) findViewById(R.id.bt_password);
		
		// The device list stays hidden until the search button is pressed, and it is hidden again
		// once a row is picked.
		lvBTDevices.setVisibility(View.GONE);

		master = (RadioButton) findViewById(R.id.mater);
		user = (RadioButton) findViewById(R.id.user);
		bt_user_all = (LinearLayout) findViewById(R.id.bt_user_all);

		bt_send.setOnClickListener(new ClickEvent());

		master.setOnClickListener(new ClickEvent());
		user.setOnClickListener(new ClickEvent());

		// Blocks typed spaces; start_to_register still strips spaces because this filter only
		// rejects a lone space insertion.
		setEditTextInhibitInputSpace(bt_editText1);
		setEditTextInhibitInputSpace(bt_editText2);
		setEditTextInhibitInputSpace(bt_editText3);
		setEditTextInhibitInputSpace(bt_editText4);
		setEditTextInhibitInputSpace(bt_user5);
		setEditTextInhibitInputSpace(bt_user4);

		setEditTextInhibitInputSpace(bt_user3);
		setEditTextInhibitInputSpace(bt_user2);
		setEditTextInhibitInputSpace(bt_user1);

		Intent intents = this.getIntent();
		// The launch intent must carry extras, since every value below is read from this bundle.
		Bundle bundle1 = intents.getExtras();
		id = bundle1.getString("id");// id表示其启动模式是编辑模式还是添加模式
		key_id = bundle1.getString("key_id");// listview_key_id
		Log.d("key_id", key_id);
		postion = bundle1.getString("postion");
		old_name = bundle1.getString("name");

		type = bundle1.getString("type");

		// In edit mode every listed key must be present, because toString is called on each value
		// read.
		if (id.equals("edit")) {
			bt_editText1.setText(bundle1.getString("name").toString());
			bt_editText2.setText(bundle1.getString("SN").toString());
			bt_editText3.setText(bundle1.getString("DP").toString());
			bt_editText4.setText(bundle1.getString("LP").toString());
			bt_adress.setText(bundle1.getString("adrress").toString());
			bt_user1.setText(bundle1.getString("user1").toString());
			bt_user2.setText(bundle1.getString("user2").toString());
			bt_user3.setText(bundle1.getString("user3").toString());
			bt_user4.setText(bundle1.getString("user4").toString());
			bt_user5.setText(bundle1.getString("user5").toString());

			bt_password.setText(bundle1.getString("password").toString());

			

			Log.d("BT_activty", type);
			// The stored type decides the radio choice, and a user record hides the
			// privileged-number block.
			if (bundle1.getString("type").equals(
					getResources().getString(R.string.user))) {
				user.setChecked(true);
				user_gone();
			} else {
				master.setChecked(true);
				user_show();
			}
			// Locking both radio buttons keeps an edited record's type from changing.
			master.setEnabled(false);
			user.setEnabled(false);

		}

		/**
		 * 为BroadcastReceiver注册监听蓝牙搜索，配对等事件的IntentFilter。
		 */

		IntentFilter intent = new IntentFilter();
		/* 设定intent的action为ACTION_FOUND用于接收找到蓝牙设备的通知 */
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		/* 设定intent的action为ACTION_BOND_STATE_CHANGED用于接收配对状态改变的通知 */
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		/*
		 * 设定intent的action为ACTION_SCAN_MODE_CHANGED用于接收本地蓝牙扫描模式改变的通知
		 */
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		/*
		 * 设定intent的action为ACTION_STATE_CHANGED用于接收本地蓝牙开关状态改变的通知
		 */
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		/* 设置广播接收器用于监听蓝牙相关事件 */
		registerReceiver(searchDevices, intent);
	}

	/**
	 * 
	 * <ul>
	 * <li>方法作用说明 ：对EditView里的字符进行合法性检测，如果合法，就返回结果并关闭页面，不合法就Toast提示并返回相关的数值</li>
	 * 
	 * <li>返回值说明 ：0表示成功，负数表示检测未通过</li>
	 * 
	 * @return int
	 * 
	 */

	@SuppressWarnings("null")
	public int start_to_register() {

		// Returns the first failing check's code: -1 empty name, -6 duplicate name or bad password
		// length, -2/-3/-4 empty serial or phone fields, -8 a number without a leading "+". The
		// dialog caller ignores the code, so the Toast is the only feedback.
		if (bt_editText1.length() < 1) {
			Toast.makeText(
					bt_activity.this,
					bt_activity.this.getResources().getString(
							R.string.DevicesNameCanNotBeEmpty), 1000).show();
			return -1;
		} else {
			// Adding always checks the name against the ZT602 table, and a false result from
			// isnoexist rejects the name.
			if (id.equals("add")) {

				DBAdapter db_Helper = new DBAdapter(
						bt_activity.this,
						"ZT602");
				db_Helper.open();
				Boolean isnoexist = db_Helper.isnoexist(bt_editText1.getText()
						.toString());
				db_Helper.close();
				if (isnoexist == false) {
					Toast.makeText(
							bt_activity.this,
							bt_activity.this
									.getResources()
									.getString(
											R.string.DevicesNameAlreadyExistsPleaseChangeIt),
							1000).show();

					return -6;

				}
			}

			if (id.equals("edit")) {

				// Keeping the same name while editing skips the lookup, so a record does not
				// collide with itself.
				if (!old_name.equals(bt_editText1.getText().toString())) {
					DBAdapter db_Helper = new DBAdapter(
							bt_activity.this,"ZT602");
					db_Helper.open();
					Boolean isnoexist = db_Helper.isnoexist(bt_editText1
							.getText().toString());
					db_Helper.close();
					if (isnoexist == false) {
						Toast.makeText(
								bt_activity.this,
								bt_activity.this
										.getResources()
										.getString(
												R.string.DevicesNameAlreadyExistsPleaseChangeIt),
								1000).show();

						return -6;

					}
				}
			}

			if (bt_editText2.length() < 1) {
				Toast.makeText(
						bt_activity.this,
						bt_activity.this.getResources().getString(
								R.string.DevicesSNCanNotBeEmpty), 1000).show();
				return -2;

			} else if (bt_editText3.length() < 1) {
				Toast.makeText(
						bt_activity.this,
						bt_activity.this.getResources().getString(
								R.string.DevicesPhoneNOCanNotBeEmpty), 1000)
						.show();

				return -3;
			} else if (bt_editText4.length() < 1) {

				Toast.makeText(
						bt_activity.this,
						bt_activity.this.getResources().getString(
								R.string.LoctionsPhoneNOCanNotBeEmpty), 1000)
						.show();

				return -4;
			} else if (bt_password.length() != 4) {

				Toast.makeText(
						bt_activity.this,
						bt_activity.this.getResources().getString(
								R.string.ThePasswordLengthMustBe4PleaseSetItAgain), 1000).show();

				return -6;
			}

			else if (checkeEditTextHasJia(bt_editText3) == false) {
				Toast.makeText(bt_activity.this, getResources().getString(R.string.BTLabelMissJia1), 1000)
						.show();

				return -8;
			} else if (checkeEditTextHasJia(bt_editText4) == false) {
				Toast.makeText(bt_activity.this, getResources().getString(R.string.BTLabelMissJia2), 1000)
						.show();
				return -8;
			} else if (checkeEditTextHasJia(bt_user1) == false) {
				Toast.makeText(bt_activity.this, getResources().getString(R.string.BTLabelMissJia3), 1000)
						.show();

				return -8;
			} else if (checkeEditTextHasJia(bt_user2) == false) {
				Toast.makeText(bt_activity.this, getResources().getString(R.string.BTLabelMissJia4), 1000)
						.show();

				return -8;
			} else if (checkeEditTextHasJia(bt_user3) == false) {
				Toast.makeText(bt_activity.this, getResources().getString(R.string.BTLabelMissJia5), 1000)
						.show();

				return -8;
			} else if (checkeEditTextHasJia(bt_user4) == false) {
				Toast.makeText(bt_activity.this, getResources().getString(R.string.BTLabelMissJia6), 1000)
						.show();

				return -8;
			} else if (checkeEditTextHasJia(bt_user5) == false) {
				Toast.makeText(bt_activity.this, getResources().getString(R.string.BTLabelMissJia7), 1000)
						.show();

				return -8;
			}

			else {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Padding happens only after all checks pass. A user field of "5" passes
				// checkeEditTextHasJia (length not above 1) and is saved as "0000", while "123"
				// already failed with -8.
				if (bt_user1.length() < 4) {
					bt_user1.setText("0000");

				}
				if (bt_user2.length() < 4) {
					bt_user2.setText("0000");

				}
				if (bt_user3.length() < 4) {
					bt_user3.setText("0000");

				}
				if (bt_user4.length() < 4) {
					bt_user4.setText("0000");

				}
				if (bt_user5.length() < 4) {
					bt_user5.setText("0000");

				}
				String check;
				// Master keeps whatever type string arrived in the extras, and anything else is
				// saved as the user type.
				if (master.isChecked()) {

					check = type;
				} else
					check = getResources().getString(R.string.user);
				Log.d("BlueToothTestActivity", check);
				bundle.putString("type", check);
				bundle.putString("id", id);
				// replaceAll removes spaces that got in by paste or preset text; the password is
				// passed as typed.
				bundle.putString("EditText1",
						bt_editText1.getText().toString().replaceAll(" ", ""));
				bundle.putString("postion", postion);

				bundle.putString("EditText2",
						bt_editText2.getText().toString().replaceAll(" ", ""));
				bundle.putString("EditText3",
						bt_editText3.getText().toString().replaceAll(" ", ""));
				bundle.putString("EditText4",
						bt_editText4.getText().toString().replaceAll(" ", ""));
				bundle.putString("user1",
						bt_user1.getText().toString().replaceAll(" ", ""));
				bundle.putString("user2",
						bt_user2.getText().toString().replaceAll(" ", ""));
				bundle.putString("user3",
						bt_user3.getText().toString().replaceAll(" ", ""));
				bundle.putString("user4",
						bt_user4.getText().toString().replaceAll(" ", ""));
				bundle.putString("user5",
						bt_user5.getText().toString().replaceAll(" ", ""));
				bundle.putString("password", bt_password.getText().toString());

				// The address is sent under EditText6, with no EditText5 key, and may be empty if
				// no device was picked.
				bundle.putString("EditText6", bt_adress.getText().toString());
				bundle.putString("key_id", key_id);
				bundle.putString("old_name", old_name);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);

				// finish does not stop this method, so execution falls through to return 0.
				finish();

			}
		}

		return 0;
	}

	/**
	 * 
	 * <ul>
	 * <li>类作用说明 ：页面各按钮的点击事件</li>
	 */

	class ClickEvent implements View.OnClickListener {

		/**
		 * One handler class serves all five views and picks the branch by view identity.
		 */
		public void onClick(View v) {
			if (v == btnSearch) {
				// Any state except STATE_OFF, including turning on or off, goes ahead with the
				// search.
				if (btAdapt.getState() != BluetoothAdapter.STATE_OFF) {
					{
						lvBTDevices.setVisibility(View.VISIBLE);

						// Discovery is cancelled and the list cleared so a second press restarts
						// the scan rather than appending to stale results.
						if (btAdapt.isDiscovering())
							btAdapt.cancelDiscovery();
						// 将列表数据清空
						lstDevices.clear();

						// 显示配对过的蓝牙设备
						Object[] lstDevice = btAdapt.getBondedDevices()
								.toArray();
						for (int i = 0; i < lstDevice.length; i++) {
							BluetoothDevice device = (BluetoothDevice) lstDevice[i];
							// A null device name becomes "null" through string concatenation, so
							// the address still lands in the third field.
							String str = getResources().getString(R.string.Pair)
									+ "|" + device.getName() + "|"
									+ device.getAddress();

							lstDevices.add(str);
							adtDevices.notifyDataSetChanged();
						}

						// 使用discovery()方法开始搜索蓝牙设备，
						// 搜索到设备通过
						// 广播BluetoothDevice.ACTION_FOUND发送
						btAdapt.startDiscovery();
					}
				} else {
					// 蓝牙未打开则提示并打开蓝牙
					Toast.makeText(
							bt_activity.this,
							getResources().getString(R.string.PleaseOpenTheBTAtFirst),
							1000).show();
					// enable works asynchronously and searchDevices does not act on state changes,
					// so the user must press search again once Bluetooth is on.
					btAdapt.enable();
				}

			}

			else if (v == bt_send) {

				show_add_or_edit_dialog();

			} else if (v == btout) {

				show_return_dialog();

			} else if (v == master) {

				user_show();

			} else if (v == user) {

				user_gone();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering matches the registerReceiver call in onCreate and stops callbacks into a
		// destroyed activity.
		Log.e("onDestroy", "ActivityonDestroy");
		unregisterReceiver(searchDevices);
		super.onDestroy();
	}

	/**
	 * 
	 * <ul>
	 * <li>类作用说明 ：ListView点击的处理事件</li>
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent,// The AdapterView where the
													// click happened
							View view,// The view within the AdapterView that
										// was clicked
							int position,// The position of the view in the adapter
							long rowId// The row id of the item that was clicked
		) {

			// split takes a regular expression, so the pipe is escaped; index 2 is the address
			// after the label and name fields.
			String str = lstDevices.get(position);
			String[] values = str.split("\\|");
			String address = values[2];
			Log.e("address", values[2]);
			bt_adress.setText(address);

			lvBTDevices.setVisibility(View.GONE);

		}
	}

	/**
	 * 
	 * <ul>
	 * <li>类作用说明 ：监听配对等蓝牙事件</li>
	 */
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {
		// Every received extra is logged, but only ACTION_FOUND changes state; the other
		// registered actions are only logged.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = null;
			Bundle b = intent.getExtras();
			Object[] lstName = b.keySet().toArray();
			// 显示所有收到的消息及其细节
			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				Log.e(keyName, String.valueOf(b.get(keyName)));
			}

			// 搜索设备时，取得设备的MAC地址
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because the search click already listed them under
				// the Pair label.
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					String str = getResources().getString(R.string.NoPair) + "|"
							+ device.getName() + "|" + device.getAddress()
							;
					// indexOf compares the whole "label|name|address" string, so a device reported
					// twice during one scan is listed once.
					if (lstDevices.indexOf(str) == -1)
						// 防止重复添加
						lstDevices.add(str); // 获取蓝牙设备的信息
					adtDevices.notifyDataSetChanged();
				}

			}}};

	/**
	 * Only visibility changes; the hidden user fields are still validated, padded and returned by
	 * start_to_register.
	 */
	protected void user_show() {

		bt_user_all.setVisibility(View.VISIBLE);
	}

	protected void user_gone() {
		bt_user_all.setVisibility(View.GONE);

	}
	
	/**
	 * Confirms before saving; Yes runs the validation, and on failure the dialog closes while the
	 * activity stays open with a Toast.
	 */
	protected void  show_add_or_edit_dialog()
	{

		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.SaveAndQuit))
				.setMessage(getResources().getString(R.string.SaveAndQuitDailogContent))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(getResources().getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Success ends the activity inside start_to_register, so nothing
								// more is needed here.
								start_to_register();// 检查空串，用于定制toast;

							}
						})
				.setNegativeButton(getResources().getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
		
	}
	
	/**
	 * Confirms leaving without saving; Cancel just closes the dialog.
	 */
	protected void   show_return_dialog()
	{
		Dialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.CancelAndQuit))
		.setMessage(getResources().getString(R.string.CancelAndQuitDailogContent))
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton(getResources().getString(R.string.Yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// 停止正在进行的蓝牙搜索
						if (btAdapt.isDiscovering())
							btAdapt.cancelDiscovery();
						Log.d("BlueToothTestActivity", "进入主菜单");
						// RESULT_FIRST_USER (1) rather than RESULT_OK lets the caller tell a cancel apart
						// from a save.
						setResult(RESULT_FIRST_USER);
						finish();
					}
				})
		.setNegativeButton(getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).create();
			alertDialog.show();
	}

	/******************************************************************************************/
	// 以下是两个有关editText的方法
	
	/**
	 * 
	 * <ul>
	 * <li>方法作用说明 ：输入框去控制输入空格</li>
	 * 
	 * @param editText 需要禁止输入空格的输入框
	 * 
	 */
	public static void setEditTextInhibitInputSpace(EditText editText) {
		// Only a single-space insertion is caught: returning "" drops it, and null keeps the input
		// as typed. Pasted text with spaces inside passes.
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.equals(" "))// 不能输入空格
					return "";
				return null;
			}
		};
		// setFilters replaces the field's filter array with this one filter.
		editText.setFilters(new InputFilter[] { filter });
	}

	// 判断是否含有+
	private static Boolean checkeEditTextHasJia(EditText editText) {
		// Fields of length 0 or 1 skip the check and return true, and so does the preset "0000".
		// Otherwise only the first character counts: "+8613" passes, while "8613" and "0+1" fail.
		Boolean flag = true;
		if (editText.length() > 1) {
			String editext_content = editText.getText().toString();

			if (editext_content.equals("0000") || editext_content.equals(""))// 默认值"0000"不做校验
			{
				return true;
			}

			String if_hava_jia = editext_content.substring(0, 1);

			if (if_hava_jia.equals("+")) {
				flag = true;
			} else {
				flag = false;
			}

		}

		return flag;
	}

}
