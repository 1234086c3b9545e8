/*
 * Demo screen that drives a game SDK through the SuperPlatform singleton and shows each call's
 * outcome as a toast. onCreate forwards creation to the SDK, wires every button in init(), then
 * starts SDK initialisation, whose callback reveals the login button whether it succeeds or fails.
 * A successful login or account switch moves the screen through a five-second simulated loading
 * stage to the main content. The back key and the exit button both go through the SDK logout
 * listener, and every lifecycle callback is forwarded to the SDK after the framework's own
 * handling.
 */
package com.example.supersdk210.aligames.demo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperInitListener;
import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperLoginListener;
import cn.ewan.supersdk.open.SuperLogoutListener;
import cn.ewan.supersdk.open.SuperPayListener;
import cn.ewan.supersdk.open.SuperPlatform;
import cn.ewan.supersdk.open.SuperRoleBindInfo;
import cn.ewan.supersdk.open.SuperRoleBindListener;
import cn.ewan.supersdk.open.SuperShareListener;

/**
 * The screen has three display states, login button only, loading or content, switched only by
 * showLoginViews and showContentViews.
 */
public class MainActivity extends Activity {
	
	/**
	 * Together with loginBtn these layouts carry the display state; at most one of the three is
	 * visible after either show method runs.
	 */
	private LinearLayout progressBarLayout;
	private LinearLayout mainContentLayout;
	
	private TextView dialogTv;
	
	private Button loginBtn;
	private Button entryplatformBtn;
	private Button switchaccountBtn;
	private Button payBtn;
	private EditText priceEt;
	private Button collectGameCreateRoleDataBtn;
	private Button collectGameRoleEntryDataBtn;
	private Button bindBtn;
	private Button shareBtn;
	private Button nearbyUserBtn;
	private Button registerYaoUserBtn;
	private Button unregisterYaoUserBtn;
	private Button exitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are looked up in init() only after this layout is set, so findViewById resolves
		// against it.
		this.setContentView(R.layout.notification_action);
		
		// init() runs before initSdk() so the fields that the init callbacks and later login
		// callbacks touch are already assigned when the SDK reports back.
		SuperPlatform.getInstance().commonApi1(MainActivity.this);
		SuperPlatform.getInstance().onCreate(MainActivity.this);
		init();
		initSdk();
	}

	/**
	 * Posts to the UI thread so SDK callbacks can call this from any thread.
	 */
	private void showToast(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, content, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initSdk() {
		InitInfo info = new InitInfo();
        info.setAppId("YOUR_APP_ID");
        info.setSignKey("YOUR_SIGN_KEY"); //开发者联系易玩管理人员获取
        info.setPacketId("10000");
        info.setDebugMode(1);
        // onSuccess and onFail both call showLoginViews, so the login button appears even when
        // initialisation fails.
        SuperPlatform.getInstance().init(MainActivity.this, info, new SuperInitListener() {
            @Override
            public void onSuccess() {
                showToast("初始化成功！");
                showLoginViews();
            }

            @Override
            public void onFail(String message) {
                showToast("初始化失败！");
                showLoginViews();
            }
        });
	}

	private void init() {
		progressBarLayout = findViewById(R.id.super_cp_account_arrow);
		mainContentLayout = findViewById(R.id.splash);
		dialogTv = findViewById(R.id.super_splash_iv);

		// 登入
		loginBtn = findViewById(R.id.right_side);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Five outcomes: success and account switch both start the loading stage,
				// differing only in the text shown; a switch request from the SDK returns to the
				// login button; cancel and failure only show a toast.
				SuperPlatform.getInstance().login(MainActivity.this, new SuperLoginListener() {
					@Override
					public void onLoginSuccess(SuperLogin info) {
						showToast("登入成功\n加载数据角色！");
						Log.i("", "openid = " + info.getOpenId());
						Log.i("", "username = " + info.getUsername());
						showContentViews(false);
					}

					@Override
					public void onLoginCancel() {
						showToast("取消登入");
					}

					@Override
					public void onLoginFail(String msg) {
						showToast("登入失败\n\nmsg = " + msg);
					}

					@Override
					public void onNoticeGameToSwitchAccount() {
						showToast("游戏弹出登入页面");
						showLoginViews();
					}

					@Override
					public void onSwitchAccountSuccess(SuperLogin info) {
						showToast("切换帐号成功\n先释放旧角色，再重新加载游戏角色！");
						showContentViews(true);
					}
				});
			}
		});
		
		// 平台入口
		entryplatformBtn = findViewById(R.id.icon);
		// Checked once while wiring the buttons; when the feature is absent the button gets a
		// suffix, grey text and no listener, so taps do nothing.
		if(SuperPlatform.getInstance().isHasPlatform()) {
			entryplatformBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SuperPlatform.getInstance().enterPlatform(MainActivity.this);
				}
			});
		} else {
			entryplatformBtn.setText(entryplatformBtn.getText().toString() + "(不可用状态)");
			entryplatformBtn.setTextColor(Color.GRAY);
			entryplatformBtn.setClickable(false);
		}
		
		// 切换帐号
		switchaccountBtn = findViewById(R.id.super_setting_update_enable_rb);
		// Same pattern as the platform entry: the listener is attached only when the SDK reports
		// account switching.
		if(SuperPlatform.getInstance().isHasSwitchAccount()) {
			switchaccountBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SuperPlatform.getInstance().switchAccount(MainActivity.this);
				}
			});
		} else {
			switchaccountBtn.setText(switchaccountBtn.getText().toString() + "(不可用状态)");
			switchaccountBtn.setTextColor(Color.GRAY);
			switchaccountBtn.setClickable(false);
		}
		
		// 支付
		priceEt = findViewById(R.id.super_content_tv);
		payBtn = findViewById(R.id.super_content_bg);
		payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects empty text, text that is not an int (including values past
				// Integer.MAX_VALUE, which throw NumberFormatException) and values of zero or
				// less. For example "abc" and "0" both produce the error toast, while "6" is
				// accepted.
				String priceStr = priceEt.getText().toString();
				if(priceStr != null && !priceStr.equals("") && priceStr.length() > 0) {
					int price;
					try {
						price = Integer.parseInt(priceStr);
					} catch (NumberFormatException e) {
						showToast("支付金额有误！");
						return;
					}
					if(price <= 0) {
						showToast("支付金额有误！");
						return;
					}
					PayInfo payInfo = new PayInfo();
					payInfo.setPrice(price);
					payInfo.setServerId("1");
					payInfo.setProductName("元宝");
					// Multiplied as a long, so the product count cannot overflow int: a price of 6
					// gives 60, and 300000000 gives 3000000000.
					payInfo.setProductNumber(price * 10L);
					payInfo.setOrder("20130412191122-002-002"); // 开发者生成订单
					
					// The pay result reaches the user only through these three toasts; nothing
					// else on the screen changes.
					SuperPlatform.getInstance().pay(MainActivity.this, payInfo, new SuperPayListener() {
						
						@Override
						public void onFail(String msg) {
							showToast("支付失败！");
						}
						
						@Override
						public void onComplete() {
							showToast("支付成功！");
						}

						@Override
						public void onCancel() {
							showToast("支付取消！");
						}
					});
				} else {
					showToast("支付金额有误！");
					return;
				}
			}
		});
		
		// 数据采集
		collectGameCreateRoleDataBtn = findViewById(R.id.fill);
		collectGameRoleEntryDataBtn = findViewById(R.id.fill_horizontal);
		// Both collect buttons send the same server and role; only the type code, level and
		// description differ.
		collectGameCreateRoleDataBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectInfo collectInfo = new CollectInfo(
						2, // 2是创建角色
		                "1",
		                "益玩测试服",  // 区服
		                "12000",  // 角色id
		                "superSdkDemo测试", // 角色名
		                0, // 游戏等级
		                "create role");
				SuperPlatform.getInstance().collectData(MainActivity.this, collectInfo);
			}
		});
		
		collectGameRoleEntryDataBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectInfo collectInfo = new CollectInfo(
						1, // 1是进入游戏
		                "1",
		                "益玩测试服",  // 区服
		                "12000",  // 角色id
		                "superSdkDemo测试", // 角色名
		                119, // 游戏等级
		                "login role");
				SuperPlatform.getInstance().collectData(MainActivity.this, collectInfo);
			}
		});
		
		// 角色绑定
		bindBtn = findViewById(R.id.bottom);
		bindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bind listener has three outcomes, already bound, success and cancel, each
				// ending in a toast only.
				SuperRoleBindInfo info = new SuperRoleBindInfo("九王爷", "119", "1", "bind role");
				SuperPlatform.getInstance().bindRole(MainActivity.this, info, new SuperRoleBindListener() {
					
					@Override
					public void roleHasBinded() {
						showToast("角色已绑定");
					}
					
					@Override
					public void bindSuccess() {
						showToast("绑定成功");
					}
					
					@Override
					public void bindCancel() {
						showToast("绑定取消");
					}
				});
			}
		});
		
		// 分享
		shareBtn = findViewById(R.id.super_cp_account_type_rg);
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Results arrive through the same three-way listener shape used for payment.
				SuperPlatform.getInstance().enterShareBoardView(MainActivity.this, 1, "1234567890", new SuperShareListener() {
					@Override
					public void onSuccess() {
						showToast("分享成功");
					}
					@Override
					public void onFail(String msg) {
						showToast("分享失败!");
					}
					@Override
					public void onCancel() {
						showToast("取消分享!");
					}
				});
			}
		});
		
		// 附近的玩家
		nearbyUserBtn = findViewById(R.id.status_bar_latest_event_content);
		// Always disabled: no listener is attached, and the text gets the same suffix as the
		// unavailable features above.
		nearbyUserBtn
				.setText(nearbyUserBtn.getText().toString() + "(不可用状态)");
		nearbyUserBtn.setTextColor(Color.GRAY);
		nearbyUserBtn.setClickable(false);
		
		// 摇一摇
		registerYaoUserBtn = findViewById(R.id.super_cp_account_bar);
		unregisterYaoUserBtn = findViewById(R.id.super_step2_tv);
		registerYaoUserBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registers with the same arguments and listener shape as the share board;
				// unregisterYaoUserBtn undoes it with only the activity.
				SuperPlatform.getInstance().registerShareShake(MainActivity.this, 1, "1234567890", new SuperShareListener() {
					
					@Override
					public void onSuccess() {
						showToast("分享成功");
					}
					@Override
					public void onFail(String msg) {
						showToast("分享失败!");
					}
					@Override
					public void onCancel() {
						showToast("取消分享!");
					}
				});
			}
		});
		
		unregisterYaoUserBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SuperPlatform.getInstance().unregisterShareShake(MainActivity.this);
			}
		});

		// 退出
		exitBtn = findViewById(R.id.icon_group);
		exitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the back-key path, so both exits behave the same.
				onBackPressedCancel();
			}
		});
	}

	/**
	 * The SDK decides between two paths: onGamePopExitDialog asks the game to show its own
	 * confirmation, while onGameExit quits at once. Both quitting paths finish the activity, tell
	 * the SDK to exit, then call exit().
	 */
	public void onBackPressedCancel() {
		SuperPlatform.getInstance().logout(MainActivity.this, new SuperLogoutListener() {
			@Override
			public void onGamePopExitDialog() {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						MainActivity.this);
				// Not cancelable, so only the two buttons close it; the neutral button just
				// dismisses and leaves the game running.
				alert.setTitle("游戏自带退出框")
						.setCancelable(false)
						.setMessage("您确定要退出游戏吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										MainActivity.this.finish();
										dialog.dismiss();
										SuperPlatform.getInstance().exit(MainActivity.this);
										exit();
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}

			@Override
			public void onGameExit() {
				MainActivity.this.finish();
				SuperPlatform.getInstance().exit(MainActivity.this);
				exit();
			}

		});
	}

	/**
	 * 退出
	 */
	private void exit() {
		// Above API level 7 it starts the home screen so the user lands on the launcher, then
		// System.exit(0) ends the process.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			System.exit(0);
		} else {// android2.1
			// On API level 7 and below the package is restarted through ActivityManager instead.
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	/**
	 * Called only from the back key; delegates to the same logout flow as the exit button.
	 */
	private void logout() {
		onBackPressedCancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press (repeat count 0) is handled and consumed, so
		// holding the key does not start several logouts. The default back behaviour never runs,
		// and repeated back events go to super.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			logout();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Posted to the UI thread because the SDK init and login callbacks may arrive off it.
	 */
	private void showLoginViews(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginBtn.setVisibility(View.VISIBLE);
				progressBarLayout.setVisibility(View.GONE);
				mainContentLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Shows the loading layout with text chosen by isSwitchAccount, then switches to the content
	 * layout after a delay. Calling it again before the delay ends schedules a second switch, and
	 * both run.
	 */
	private void showContentViews(final boolean isSwitchAccount){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginBtn.setVisibility(View.GONE);
				progressBarLayout.setVisibility(View.VISIBLE);
				mainContentLayout.setVisibility(View.GONE);
				if(isSwitchAccount){
					dialogTv.setText("模拟重新加载数据角色中，请稍候...");
				} else {
					dialogTv.setText("模拟加载数据角色中，请稍候...");
				}
				
				// Created inside the UI-thread runnable, so it binds to the main looper and
				// handleMessage may touch the views.
				Handler h = new Handler(new Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						loginBtn.setVisibility(View.GONE);
						progressBarLayout.setVisibility(View.GONE);
						mainContentLayout.setVisibility(View.VISIBLE);
						// Returning false lets Handler.handleMessage also run.
						return false;
					}
				});
				// The message what value 0 is never read; only the 5000 ms delay matters, so the
				// content appears five seconds after the loading stage starts.
				h.sendEmptyMessageDelayed(0, 5000);
			}
		});
	}
	
	/**
	 * 生命周期Api
	 */
	@Override
	protected void onDestroy() {
		// Every lifecycle override below calls super first, then the SDK method of the same name
		// with this activity.
		super.onDestroy();
		SuperPlatform.getInstance().onDestroy(MainActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the new intent on so the SDK can see intents delivered to an existing instance.
		SuperPlatform.getInstance().onNewIntent(MainActivity.this, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SuperPlatform.getInstance().onPause(MainActivity.this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SuperPlatform.getInstance().onRestart(MainActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SuperPlatform.getInstance().onResume(MainActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SuperPlatform.getInstance().onStart(MainActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SuperPlatform.getInstance().onStop(MainActivity.this);
	}
}
