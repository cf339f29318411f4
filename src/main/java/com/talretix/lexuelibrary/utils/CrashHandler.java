/*
 * Installs UncaughtHandler as the process-wide default uncaught-exception handler and keeps the
 * handler it replaces. On a crash, the handler either shows a toast, writes a log of device
 * details and the stack trace, and kills the process itself, or it passes the throwable to the
 * replaced handler. The choice is rate-limited through two values in SharedPreferences, which
 * persist across the restarts that follow each crash.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler{
	public static void install(Context context){
		// 初始化异常处理器
		context = context.getApplicationContext();
		// Calling install again also wraps the previous UncaughtHandler, since whatever is
		// currently installed becomes the fallback.
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(context, defaultHandler));
	}
	
	private static class UncaughtHandler implements Thread.UncaughtExceptionHandler{
		Context context;
		DateFormat dateFormat;
		Thread.UncaughtExceptionHandler defaultHandler;
		public UncaughtHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler){
			this.context = context;
			dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
			this.defaultHandler = defaultHandler;
		}

		private long readLong(SharedPreferences prefs, String key){
			return prefs.getLong(key, 0);
		}
		
		/**
		 * 写日志文件
		 * @param context Context
		 * @param ex Throwable
		 * @param infos Map
		 * @param formatter DateFormat
		 * @return String
		 */
		private String writeCrashLog(Context context, Throwable ex, Map<String, String> infos, DateFormat formatter){
			// 日志信息
			StringBuffer buffer = new StringBuffer();
			for(Map.Entry<String, String> entry : infos.entrySet()){
				buffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
			}
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			// Prints ex, then each throwable in its cause chain, into the buffer after the
			// key=value lines.
			Throwable cause = ex;
			do{
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			} while (cause != null);
			printWriter.close();
			buffer.append(writer.toString());
			
			// 日志文件名
			try{
				long timestamp = System.currentTimeMillis();
				String fileName = "crash-" + formatter.format(new Date()) + "-" + timestamp + ".log";
				// The log is written only when external storage is mounted. The file name is
				// returned either way, and null is returned only when writing throws.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					File logDir = StorageDirs.getCrashLogDir(context);
					FileOutputStream fos = new FileOutputStream(new File(logDir, fileName));
					try{
						fos.write(buffer.toString().getBytes());
					}
					finally{
						fos.close();
					}
				}
				return fileName;
			}
			catch(Exception e){
				Log.e("CrashHandler", "an error occured while writing file...", e);
			}
			
			return null;
		}
		
		private void writeLong(SharedPreferences prefs, String key, long value){
			// commit writes synchronously, which matters because the process is killed soon after
			// the crash is handled.
			prefs.edit().putLong(key, value).commit();
		}
		
		/**
		 * 记录崩溃，提示用户并写日志
		 * @param context Context
		 * @param ex Throwable
		 * @param formatter DateFormat
		 * @return 已自行处理返回true；崩溃过于频繁或ex为空返回false
		 */
		private boolean handleCrash(final Context context, Throwable ex, DateFormat formatter){
			SharedPreferences prefs = getPrefs(context);
			
			long lastTimestamp = readLong(prefs, "crash_time");
			long currentTimestamp = System.currentTimeMillis();
			long crashCount = readLong(prefs, "crash_times");
			
			// crash_time is stored before the decision, so the next crash measures its gap from
			// this one whether or not this one is handled.
			writeLong(prefs, "crash_time", currentTimestamp);
			
			// The crash is handled here on the first recorded crash, after a gap of 5 s or more,
			// or while fewer than 2 quick repeats are counted. A repeat within 5 s adds one to
			// crash_times, and a slower one resets it. With crashes 1 s apart, the first three are
			// handled and leave the count at 2, and the fourth goes to the replaced handler and
			// resets the count.
			if (lastTimestamp == 0 || currentTimestamp - lastTimestamp >= 5000 || crashCount < 2){
				writeLong(prefs, "crash_times", currentTimestamp - lastTimestamp < 5000 ? crashCount + 1 : 0);
				// A null throwable still updates the counters but falls back to the replaced
				// handler.
				if (ex == null){
					return false;
				}
				
				// 启动线程提示用户
				new Thread(){
					@Override
					public void run(){
						// A Toast needs a Looper on its thread, so this thread prepares one and
						// loops until the process is killed.
						Looper.prepare();
						Toast.makeText(context, "程序出现异常，即将退出", Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				}.start();
				
				Map<String, String> infos = collectDeviceInfo(context);
				
				// 写日志
				writeCrashLog(context, ex, infos, formatter);
				
				return true;
			}
			
			writeLong(prefs, "crash_times", 0);
			return false;
		}
		
		private SharedPreferences getPrefs(Context context){
			return context.getSharedPreferences("CrashHandler", Context.MODE_PRIVATE);
		}

        /**
         * 获取系统参数
         * @param context Context
         * @return Map
         */
        public Map<String, String> collectDeviceInfo(Context context){
            Map<String, String> map = new HashMap<String, String>();

            try{
            	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null){
                    String versionName = packageInfo.versionName == null ? "null":packageInfo.versionName;
                    String versionCode = "" + packageInfo.versionCode;
                    map.put("versionName", versionName);
                    map.put("versionCode", versionCode);
                }
            }
            catch (PackageManager.NameNotFoundException e){
                Log.e("CrashHandler", "an error occured when collect package info", e);
            }
            Field[] fields = Build.class.getDeclaredFields();

            for (Field field : fields){
                // Reads each static field of Build by reflection. A field that fails, such as one
                // holding null, is logged and skipped on its own.
                try{
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(null).toString());
                    Log.d("CrashHandler", field.getName() + " : " + field.get(null));
                }
                catch (Exception e){
                    Log.e("CrashHandler", "an error occured when collect crash info", e);
                }
            }
            return map;
        }
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex){
			boolean process = true;
			
			// Without a replaced handler, the crash is not recorded, toasted or logged, and the
			// process is killed after the pause.
			if (defaultHandler != null){
				process = !handleCrash(context, ex, dateFormat);
				if (process){
					// 需要展示系统的提示
					defaultHandler.uncaughtException(thread, ex);
					return;
				}
			}
			
			try{
				// 等待数秒用于显示Toast
				Thread.sleep(2000);
			}
			catch (InterruptedException e){
				Log.e("CrashHandler", "error : ", e);
			}

			// 退出
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1); 
		}
	}
}
