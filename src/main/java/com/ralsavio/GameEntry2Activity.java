/*
 * Runs the splash screen that prepares one bundled emulator game and then hands off to the game.
 * onCreate counts runs, reads the packaged config.xml into fields and StorageHelper statics, makes
 * storage folders, applies remote and server flags, shows an ad or a short wait, and starts a
 * ResourceLoaderTask. The static helpers copy the rom, config, quick saves and engine libraries
 * out of the assets for the stored gameType before launchGame starts InsAdvActivity. Progress goes
 * through the shared SharedPreferences editor and the boolean fields that the handler and
 * runnables read, so the order of calls in onCreate matters.
 */
package com.ralsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavio.ads.InsAdvActivity;
import com.ralsavio.engineinterface.GameEngineUtil;
import com.ralsavio.settings.EmulatorSettings;
import com.nauttoo.onepiece.R;
import com.umeng.a.a_2;

import info.zzcs.tools.ad.AdLayout;
import info.zzcs.tools.ad.AdManager;
import info.zzcs.tools.ad.AdSize;
import info.zzcs.tools.ad.AdStyle;
import info.zzcs.tools.core.ToolsInitializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameEntry2Activity extends Activity 
{
 
	/**
	 * Base address and list address for suggestions; suggestUrl below starts as the list address.
	 */
	public String suggestBaseUrl = "http://suggest.example/suggest/" ;
	public String suggestXmlUrl = "http://suggest.example/suggest/suggest.xml" ;
	
	/**
	 * Read once when the activity object is built; onCreate checks it exists and is writable
	 * before any other setup.
	 */
	private final String storagePath = Environment.getExternalStorageDirectory().getPath();
	
	String apkId;
	String gameName;
	int gameType;
	private int controllerType;
	public boolean openAppCenter = false;
	public boolean moreGameListEnabled = true ;
	/**
	 * Readiness flags for resources and engine, shared with the handler and runnables built in
	 * onCreate.
	 */
	boolean resourceReady = false;
	boolean engineReady = false;
    
    /**
     * Filled by loadRemoteConfig; an empty string means no value has come back yet, which makes
     * applyLaunchRules retry.
     */
    private String happyBayLinkMode = "" ;
    private String moreLink = "" ;
    private String moreGameListState = "";
    /**
     * Install-date window, as yyyyMMdd ints, inside which the app center is opened; 0 for the
     * upper bound turns the date rule off.
     */
    private int appCenterBeforeDate = 0 ;
    private int appCenterAfterDate = 0 ;
    /**
     * yyyyMMdd int written on the first run and read back into this field on every run.
     */
    private int installDate = 0 ;
    private int runCount = 0 ;
    private int happyBayRunLimit = 0 ;
    /**
     * Set once the launch rules have applied, and by onDestroy, so the one-second retry in
     * applyLaunchRules stops scheduling itself.
     */
    private boolean mobConfigLoaded = false ;

    private boolean happyBayLaunched = false ;
    
	Context context;
    
    private String forceAppCenterStart = "" ;
    private String appCenterStart = "" ;
    /**
     * -1 means the remote config gave no usable controller type, so the one from config.xml stays
     * in force.
     */
    private int controllerTypeOverride = -1 ;
    private Vector pendingItems = new Vector () ;
    
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	String romName;
	
	/**
	 * Receives the statusIdle messages queued by startLoading, and the runnables posted from
	 * applyLaunchRules and loadServerConfig.
	 */
	Handler handler = new SplashHandler(this) ;
	
	TextView statusText ;
	ProgressBar progressBar;
	View gameFrame ;
		
	private boolean initStarted = false;
	private boolean initFinished = false;
	
	private String suggestUrl = suggestXmlUrl ;
	
    boolean destroyed = false;
	boolean loading = false;
	boolean adShown = false;
	long loadStartTime ;
	long loadDelayMillis ;
	long loadRepeatMillis ;
	/**
	 * Message code that startLoading sends to the handler.
	 */
	final int statusIdle = 0;
	private final int statusBusy = 1;
	
	/**
	 * Stores the start time and both delays for the handler, shows the progress bar, and queues
	 * two statusIdle messages, one after 100 ms and one after initialDelay. Both views must
	 * already be found, so onCreate calls this only after its findViewById calls. For example,
	 * startLoading(15000, 15000) gives messages at 0.1 s and 15 s after the call.
	 */
	private void startLoading(long initialDelay, long repeat){
		loading = true;
		loadStartTime = System.currentTimeMillis();
		loadDelayMillis = initialDelay;
		loadRepeatMillis = repeat;
		progressBar.setVisibility(View.VISIBLE);
		statusText.setText("Loading ...");
		handler.sendEmptyMessageDelayed(statusIdle, 100);
		handler.sendEmptyMessageDelayed(statusIdle, initialDelay);
	}

	/**
	 * Reads the maximum frequency of cpu0 through a cat shell command and stores it as "cpufreq".
	 * Below 900000 it also sets the default-preferences "performance_options" to
	 * StorageHelper.performanceValue. Any failure is printed and leaves the settings unchanged.
	 */
	private void applyCpuPerformance(){ //for low-end phones
		ShellCommandRunner shellCommandRunner = new ShellCommandRunner() ;
		try {
			String freq = shellCommandRunner.run(new String [] {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"}, "/system/bin/");
			int i = 0 ;
			// Keeps only the leading digits, so output such as "800000\n" parses as 800000 and
			// output starting with a non-digit gives an empty string.
			for (i = 0 ; i < freq.length() ; i ++) {
				char c = freq.charAt(i) ;
				if (c < '0' || c > '9') {
					break ;
				}
			}
			freq = freq.substring(0, i) ;
			int f = 0 ;
			// An empty digit run counts as 0, which falls below the threshold and picks the
			// performance option.
			if (freq == null || freq.length() <= 0 ) {
				f = 0 ;
			} else {
				f = Integer.parseInt(freq) ;
			}
			// Only queued on the shared editor; onCreate calls this on the first run only, and the
			// install-date commit that follows in that same run saves it.
			prefsEditor.putInt("cpufreq", f) ;
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context) ;
			SharedPreferences.Editor edit = defaultPrefs.edit() ;
			// For example, 1200000 keeps the current option, while 800000 switches to the
			// performance value.
			if (f < 900000) {
				edit.putString("performance_options", StorageHelper.performanceValue) ;
				edit.commit() ;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}	

	/**
	 * Copies saved key codes from keymap.xml into the default preferences. Only names listed in
	 * EmulatorSettings.keymapKeys are taken; a listed key missing from the file keeps its current
	 * preference value, and extra names in the file are ignored.
	 */
	private void restoreKeymapSettings(){
		Map<String, Integer> keyMap = readKeymap() ;
		
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this) ;
		SharedPreferences.Editor ed = defaultPrefs.edit() ;
		//reset keys
		ArrayList<String> keys = new ArrayList<>(Arrays.asList(EmulatorSettings.keymapKeys)) ;
		for (Iterator<String> i = keys.iterator() ; i.hasNext() ; ) {
			String key = i.next() ;
			Integer value = keyMap.get(key) ;
			if (value != null) {
				ed.putInt(key, value) ;
			}
		}
		ed.commit() ;
	}
	
	/**
	 * Parses entries shaped like <key name="...">123</key> from keymap.xml under
	 * StorageHelper.zzcsDir(). A missing file gives an empty map. A key whose text is not an
	 * integer is skipped. Any other error ends parsing and returns the entries read so far, and
	 * the stream is closed in every case.
	 */
	private static Map<String, Integer> readKeymap() {
		HashMap<String, Integer> map = new HashMap<>() ;
		BufferedInputStream in = null ;
		try {
			String path = StorageHelper.zzcsDir() + "/.zzcs/" + "keymap.xml";
			if (!new File(path).exists()) {
				return map ;
			}
			in = new BufferedInputStream(new FileInputStream(path)) ;
			XmlPullParser parser = Xml.newPullParser() ;
			parser.setInput(in, "UTF-8") ;
			int eventType = parser.getEventType() ;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("key")) {
						String name = parser.getAttributeValue(null, "name") ;
						try {
						// nextText moves the parser to the end tag, so the parser.next() below
						// continues after this key.
						int value = Integer.parseInt(parser.nextText()) ;
						map.put(name, value) ;
						} catch (NumberFormatException e) {
							
						}
					}
				}
				eventType = parser.next() ;
			}
			
		} catch (Exception e) {
			
		} finally {
			try {
				if (in != null) {
					in.close() ;
				}
			} catch (Exception e) {
				
			}
		}
		return map ;
	}
	
	
	/**
	 * Fetches each remote value through a_2.b under its own try, so one bad value cannot block the
	 * rest. On an exception, text settings fall back to "off" or an empty string, and numbers fall
	 * back to 0, or to -1 for the controller type. Because a failed link-mode lookup gives "off",
	 * which is not empty, applyLaunchRules then treats the config as loaded and does not retry.
	 */
	private void loadRemoteConfig(){
		try {
		    happyBayLinkMode = a_2.b( this,"enterHappyBayThroughLink") ;
		} catch (Exception e) {
		    happyBayLinkMode = "off" ;
		}
		try {
		    moreLink = a_2.b( this, "moreLink") ;
		} catch (Exception e) {
		    moreLink = "" ;
		}
		try {
            // Numbers are parsed with Integer.parseInt, so a missing or non-numeric value lands in
            // the catch and takes the default.
            appCenterBeforeDate = Integer.parseInt( a_2.b( this, "openAppCenterBeforeDate")) ;
        } catch (Exception e) {
            appCenterBeforeDate = 0 ;
        }
        try {
            appCenterAfterDate = Integer.parseInt( a_2.b( this, "openAppCenterAfterDate")) ;
        } catch (Exception e) {
            appCenterAfterDate = 0 ;
        }
        try {
            moreGameListState = a_2.b( this, "openMoreGameList") ;
        } catch (Exception e) {
            moreGameListState = "" ;
        }
        try {
            controllerTypeOverride = Integer.parseInt(a_2.b( this, "controllerType")) ;
        } catch (Exception e) {
            controllerTypeOverride = -1 ;
        }
        try {
            forceAppCenterStart = a_2.b( this, "forceGotoCenterWhenStart") ;
        } catch (Exception e) {
            forceAppCenterStart = "off" ;
        }
        try {
            appCenterStart = a_2.b( this, "gotoCenterWhenStart") ;
        } catch (Exception e) {
            appCenterStart = "off" ;
        }
        try {
            happyBayRunLimit = Integer.parseInt( a_2.b( this, "openHappyBayRunCountLimit")) ;
            a_2.c( this) ;
        } catch (Exception e) {
            happyBayRunLimit = 0 ;
        }
        a_2.c( this);
	}
	
	/**
	 * Only ever sets StorageHelper.appCenterEnabled to true and never clears it.
	 */
	final void enableAppCenterIfNeeded() {
	    if (openAppCenter || happyBayLaunched) {
            StorageHelper.appCenterEnabled = true ;
    	}
	}
	
	/**
	 * Arcade setup. It builds the rom zip under StorageHelper.romDir(), not under the per-game
	 * folder, refreshes the game's config.xml once per app version, and unpacks core1.zip into the
	 * app's files folder unless libMAME4all.so is already there. "enginever_mame" is written only
	 * after a fresh unpack succeeds.
	 */
	final void initGameRomFiles() {
		try{
			StorageHelper.ensureDir(StorageHelper.romDir()) ;
			StorageHelper.ensureDir(StorageHelper.gameDir(apkId)) ;
			
			String destZip = StorageHelper.romDir() + romName + ".zip";
			File romFile = new File (destZip) ;
			// A zero-length file is left over from a copy that wrote nothing, so it is removed to
			// let the copy run again.
			if (romFile.exists() && romFile.length() == 0) { //delete zero byte file
				romFile.delete() ;
			}
			if (!romFile.exists()) {

				OutputStream fos = new FileOutputStream(destZip);
				
				// the rom is split into assets gamerom00 .. gamerom99
				boolean err = false;
				// Pieces are joined in the order gamerom00, gamerom01 … gamerom09, gamerom10 …, so
				// with pieces 00 to 12 in the assets, the first lookup to fail is gamerom13 and it
				// ends both loops.
				for (int i = 0; i < 10 && !err; i++){ 
					for (int j = 0; j < 10; j++){
						try {

							String piecePrefix = "gamerom"+i;
							InputStream is = getResources().getAssets().open(piecePrefix + j);
							byte[] buffer = new byte[4096];
							int n;
							while ((n = is.read(buffer)) >= 0) {
								fos.write(buffer, 0, n);
							}
							is.close() ;
												
						}
						catch(Exception e){
							fos.close() ;
							// A missing piece ends the copy; any other failure drops the partial rom.
							if (!(e instanceof FileNotFoundException)) {
								romFile.delete() ;
							}
							err = true ;
							break ;
						}
	
					}
				}
			}
			
		}
		catch (Exception e) {
			Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
			toast.show() ;
		}
		
		try {
			String packageName = this.getPackageName() ;
			PackageInfo pi = this.getPackageManager().getPackageInfo(packageName, 0) ;
			int appVersion = pi.versionCode ;
		
			// Copied when the file is missing or when the "init_" flag for the current versionCode
			// is not set, so a new app version always gets a fresh copy.
			File destConfig = new File(StorageHelper.gameDir(apkId) + "config.xml") ;
			if (!destConfig.exists() || !prefs.getBoolean("init_"+appVersion, false)) {
				if (destConfig.exists()) {
					destConfig.delete() ;
				}
				InputStream is = this.getAssets().open("config.xml") ;
				OutputStream os = new FileOutputStream(destConfig) ;
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = is.read(buffer)) >= 0) {
						os.write(buffer, 0, n);
					}
					os.close() ;	
				} catch (Exception e) {
				    os.close() ;
				    destConfig.delete() ;
				}
				// The flag is set even when the copy failed and the file was deleted; the next run
				// copies again only because the file is missing.
				prefsEditor.putBoolean("init_"+appVersion, true) ;
				prefsEditor.commit() ;
			}
		} catch (Exception e) {
			
		}
		
		try {
			   String mameLibSo = "/data/data/"+this.getPackageName()+"/files/libMAME4all.so";
			   File mameLibSoF = new File (mameLibSo);
			   // The presence of the library is the marker for a finished unpack, so the early
			   // return also skips writing the engine version.
			   if (mameLibSoF.exists()){
				   return ;
			   }
			   
			   String gamePath = "/data/data/"+this.getPackageName()+"/files" ;
			   	   
			   InputStream is = this.getAssets().open("core1.zip");
			   ZipInputStream zi = new ZipInputStream(new BufferedInputStream(is));
			   ZipEntry ze;
			   int size;
			   byte[] buffer = new byte[4096];
			   		   
			   while ((ze = zi.getNextEntry()) != null) {
					if (!ze.isDirectory()) {
						// Entry names are joined to the files folder as given, so folders inside
						// the zip appear there too.
						String path = gamePath+File.separator+ze.getName();
						
						FileOutputStream fout = new FileOutputStream(path) ;
						BufferedOutputStream bufOut = new BufferedOutputStream(fout,4096);
						while ((size = zi.read(buffer, 0, 4096)) != -1) {
							bufOut.write(buffer, 0, size);
						}
						bufOut.flush();
						bufOut.close();						
					}
					else {
						File file = new File(gamePath+File.separator+ze.getName());
						file.mkdirs();						
					}
			   	}
			   			   
			   		   
			   zi.close();
	   
		} catch (Exception e) {
			Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
			toast.show() ;
			e.printStackTrace() ;
			// Removing the marker library makes the next run unpack the whole archive again
			// instead of keeping a partial unpack.
			new File("/data/data/"+this.getPackageName()+"/files/libMAME4all.so").delete() ;
			return ;
		}
		
		prefsEditor.putInt("enginever_mame", 1) ;
		prefsEditor.commit() ;
	}
	
	/**
	 * Clears the loading flag and always returns false.
	 */
	static boolean stopLoading(GameEntry2Activity activity) {
		activity.loading = false ;
		return false ;
	}
	
	/**
	 * SNES setup. It copies "<romName>.zip" from the assets into the per-game folder, refreshes
	 * config.xml for the app version, and unpacks core3.zip unless libsnes.so exists. A failed rom
	 * copy shows a toast and returns before the config and engine steps.
	 */
	final void initSnesFiles(){
			try{
				StorageHelper.ensureDir(StorageHelper.gameDir(apkId)) ;
				
				String destZip = StorageHelper.gameDir(apkId) + romName + ".zip";
				File romFile = new File (destZip) ;
				if (romFile.exists() && romFile.length() == 0) { //delete zero byte file
					romFile.delete() ;
				}
				if (!romFile.exists()) {
					// Unlike the arcade setup, the rom comes from one asset named after the rom
					// rather than from numbered pieces.
					InputStream is = this.getAssets().open(romName + ".zip");
					OutputStream os = new FileOutputStream(romFile);
					try {
						byte[] buffer = new byte[4096];
						int n;
						while ((n = is.read(buffer)) >= 0) {
							os.write(buffer, 0, n);
						}
						os.close() ;
						is.close() ;
						
					} catch(Exception e) {
						os.close() ;
						romFile.delete() ;
						Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
						toast.show() ;
						return ;
					}
				}
			}
			catch (IOException e) {
				Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
				toast.show() ;
				return ;
			}
			
			try {
				String packageName = this.getPackageName() ;
				PackageInfo pi = this.getPackageManager().getPackageInfo(packageName, 0) ;
				int appVersion = pi.versionCode ;
			
				File destConfig = new File(StorageHelper.gameDir(apkId) + "config.xml") ;
				if (!destConfig.exists() || !prefs.getBoolean("init_"+appVersion, false)) {
					if (destConfig.exists()) {
						destConfig.delete() ;
					}
					InputStream is = this.getAssets().open("config.xml") ;
					OutputStream os = new FileOutputStream(destConfig) ;
					try {
						byte[] buffer = new byte[4096];
						int n;
						while ((n = is.read(buffer)) >= 0) {
							os.write(buffer, 0, n);
						}
						os.close() ;	
					} catch (Exception e) {
					    os.close() ;
					    destConfig.delete() ;
					}
					prefsEditor.putBoolean("init_"+appVersion, true) ;
					prefsEditor.commit() ;
				}
			} catch (Exception e) {
				
			}
		
			try {
				   String libsnesSo = "/data/data/"+this.getPackageName()+"/files/libsnes.so";
				   File libsnesSoF = new File (libsnesSo);
				   // Same marker rule as the other engines: an existing libsnes.so means the
				   // unpack is finished and "enginever_snes" is not rewritten.
				   if (libsnesSoF.exists()){
					   return ;
				   }
				   
				   String gamePath = "/data/data/"+this.getPackageName()+"/files" ;
				   	   
				   InputStream is = this.getAssets().open("core3.zip");
				   ZipInputStream zi = new ZipInputStream(new BufferedInputStream(is));
				   ZipEntry ze;
				   int size;
				   byte[] buffer = new byte[4096];
				   		   
				   while ((ze = zi.getNextEntry()) != null) {
						if (!ze.isDirectory()) {
							String path = gamePath+File.separator+ze.getName();
							
							FileOutputStream fout = new FileOutputStream(path) ;
							BufferedOutputStream bufOut = new BufferedOutputStream(fout,4096);
							while ((size = zi.read(buffer, 0, 4096)) != -1) {
								bufOut.write(buffer, 0, size);
							}
							bufOut.flush();
							bufOut.close();						
						}
						else {
							File file = new File(gamePath+File.separator+ze.getName());
							file.mkdirs();						
						}
				   	}
				   			   			   		   
				   zi.close();
		   
			} catch (Exception e) {
				Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
				toast.show() ;
				e.printStackTrace() ;
				new File("/data/data/"+this.getPackageName()+"/files/libsnes.so").delete() ;
				return ;
			}
			
			prefsEditor.putInt("enginever_snes", 1) ;
			prefsEditor.commit() ;
	}
	
	/**
	 * GBA setup. It joins the gamerom pieces into "<romName>.gba" in the per-game folder,
	 * refreshes config.xml, and unpacks core6.zip. An IOException while preparing the rom returns
	 * quietly without a toast, and so does a failed unpack.
	 */
	final void initGbaFiles() {
		try{
			  StorageHelper.ensureDir(StorageHelper.gameDir(apkId)) ;
				
			    String destRom = StorageHelper.gameDir(apkId) + romName + ".gba";
				File romFile = new File(destRom);
				if (romFile.exists() && romFile.length() == 0) { //delete zero byte file
					romFile.delete() ;
				}
				if (!romFile.exists()) {
							
					boolean err = false;
					
					OutputStream fos = new FileOutputStream(destRom) ;
					// Same piece order as the arcade setup: a missing piece ends the join and
					// keeps what was written; other errors delete the file.
					for (int i = 0; i < 10 && !err; i++){  
						for (int j = 0; j < 10; j++){
										
							try {
	
								String piecePrefix = "gamerom"+i;
								InputStream is = this.getResources().getAssets().open(piecePrefix + j);
								byte[] buffer = new byte[4096];
								int n;
								while ((n = is.read(buffer)) >= 0) {
									fos.write(buffer, 0, n);
								}
								is.close() ;
									
							}
							catch(Exception e){
								fos.close() ;
								// A missing piece ends the copy; any other failure drops the partial rom.
								if (!(e instanceof FileNotFoundException)) {
									romFile.delete() ;
								}
								err = true ;
								break ;
							}
						}
					}
				}
		}
		catch (IOException e) {
			return ;
		}
		
		try {
			String packageName = this.getPackageName() ;
			PackageInfo pi = this.getPackageManager().getPackageInfo(packageName, 0) ;
			int appVersion = pi.versionCode ;
		
			File destConfig = new File(StorageHelper.gameDir(apkId) + "config.xml") ;
			if (!destConfig.exists() || !prefs.getBoolean("init_"+appVersion, false)) {
				if (destConfig.exists()) {
					destConfig.delete() ;
				}
				InputStream is = this.getAssets().open("config.xml") ;
				OutputStream os = new FileOutputStream(destConfig) ;
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = is.read(buffer)) >= 0) {
						os.write(buffer, 0, n);
					}
					os.close() ;	
				} catch (Exception e) {
				    os.close() ;
				    destConfig.delete() ;
				}
				prefsEditor.putBoolean("init_"+appVersion, true) ;
				prefsEditor.commit() ;
			}
		} catch (Exception e) {
			
		}
		
		
		try {
			String libgbaSo = "/data/data/"+this.getPackageName()+"/files/libgba.so";
			File libgbaSoFile = new File (libgbaSo);
			// Only a non-empty libgba.so counts as installed here, so a zero-length library makes
			// the archive unpack again.
			if (libgbaSoFile.exists() && libgbaSoFile.length() > 0){
				return ;
			}

			String gamePath = "/data/data/" + this.getPackageName() + "/files";

			InputStream is = this.getAssets().open("core6.zip");
			ZipInputStream zi = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			int size;
			byte[] buffer = new byte[4096];

			while ((ze = zi.getNextEntry()) != null) {
				if (!ze.isDirectory()) {
					String path = gamePath + File.separator + ze.getName();

					FileOutputStream fout = new FileOutputStream(path);
					BufferedOutputStream bufOut = new BufferedOutputStream(
							fout, 4096);
					while ((size = zi.read(buffer, 0, 4096)) != -1) {
						bufOut.write(buffer, 0, size);
					}
					bufOut.flush();
					bufOut.close();
				} else {
					File file = new File(gamePath + File.separator
							+ ze.getName());
					file.mkdirs();
				}
			}

			zi.close();
		} catch (Exception e) {
			new File("/data/data/"+this.getPackageName()+"/files/libgba.so").delete() ;
			return ;
		}
		
		prefsEditor.putInt("enginever_gba", 1) ;
		prefsEditor.commit() ;
		
	}
	
	/**
	 * Mega Drive setup. It copies "<romName>.zip" from the assets into the per-game folder,
	 * refreshes config.xml, and unpacks core5.zip unless libgens.so exists. On success it records
	 * an engine version of 10, not 1 as the other engines do.
	 */
	final void initMdFiles(){
        try{
        	StorageHelper.ensureDir(StorageHelper.gameDir(apkId)) ;
			
			String destZip = StorageHelper.gameDir(apkId) + romName + ".zip";
			File romFile = new File (destZip) ;
			if (romFile.exists() && romFile.length() == 0) { //delete zero byte file
				romFile.delete() ;
			}
			if (!romFile.exists()) {
				InputStream is = this.getAssets().open(romName + ".zip");
				OutputStream os = new FileOutputStream(romFile);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = is.read(buffer)) >= 0) {
						os.write(buffer, 0, n);
					}
					os.close() ;
					is.close() ;
					
				} catch(Exception e) {
					os.close() ;
					romFile.delete() ;
					Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
					toast.show() ;
					return ;
				}
			}
		}
		catch (IOException e) {
			Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
			toast.show() ;
			return ;
		}
        
        try {
			String packageName = this.getPackageName() ;
			PackageInfo pi = this.getPackageManager().getPackageInfo(packageName, 0) ;
			int appVersion = pi.versionCode ;
		
			File destConfig = new File(StorageHelper.gameDir(apkId) + "config.xml") ;
			if (!destConfig.exists() || !prefs.getBoolean("init_"+appVersion, false)) {
				if (destConfig.exists()) {
					destConfig.delete() ;
				}
				InputStream is = this.getAssets().open("config.xml") ;
				OutputStream os = new FileOutputStream(destConfig) ;
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = is.read(buffer)) >= 0) {
						os.write(buffer, 0, n);
					}
					os.close() ;	
				} catch (Exception e) {
				    os.close() ;
				    destConfig.delete() ;
				}
				prefsEditor.putBoolean("init_"+appVersion, true) ;
				prefsEditor.commit() ;
			}
		} catch (Exception e) {
			
		}
        
       try {
		
		    String libgensSo = "/data/data/"+this.getPackageName()+"/files/libgens.so";
			File libgensSoF = new File (libgensSo);
			
			if (libgensSoF.exists()){
				return ;
			}
			
			String gamePath = "/data/data/"+this.getPackageName()+"/files" ;
    	   
			InputStream is = this.getAssets().open("core5.zip");
			ZipInputStream zi = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			int size;
			byte[] buffer = new byte[4096];
		   		 
			while ((ze = zi.getNextEntry()) != null) {
				if (!ze.isDirectory()) {
					String path = gamePath+File.separator+ze.getName();
					
				 
					FileOutputStream fout = new FileOutputStream(path) ;
					BufferedOutputStream bufOut = new BufferedOutputStream(fout,4096);
					while ((size = zi.read(buffer, 0, 4096)) != -1) {
						bufOut.write(buffer, 0, size);
					}
					bufOut.flush();
					bufOut.close();						
				}
				else {
					File file = new File(gamePath+File.separator+ze.getName());
					file.mkdirs();						
				}
			}
			
			zi.close();
	   
       } catch (Exception e) {
    	   Toast toast = Toast.makeText(this, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
			toast.show() ;
    	   e.printStackTrace() ;
    	   new File("/data/data/"+this.getPackageName()+"/files/libgens.so").delete() ;
    	   return ;
       }
       
       prefsEditor.putInt("enginever_md", 10) ;
       prefsEditor.commit() ;
	}
	
	/**
	 * Requests a config document for this package and versionCode. The current time is added as a
	 * query string, so each request URL is different. Only a 200 reply is read, as JSON holding a
	 * "version" object. A missing "topad" leaves StorageHelper.topAdEnabled unchanged. Every path
	 * through the method leaves openAppCenter false. On success it posts ConfigLoadedRunnable to
	 * the handler.
	 */
	static void loadServerConfig(GameEntry2Activity activity) {
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0) ;
			String configUrl = "http://config.example/client/1/config/" + activity.getPackageName() + "/" + pi.versionCode
					+ "/" ;
			HttpResponse response = HttpHelper.get(configUrl + "?" + System.currentTimeMillis()) ;
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				String body = EntityUtils.toString(response.getEntity()) ;
				response.getEntity().consumeContent() ;
				JSONObject version = new JSONObject(body).getJSONObject("version") ;
				try {
					if (version.getBoolean("topad")) {
						StorageHelper.topAdEnabled = true ;
					} else {
						StorageHelper.topAdEnabled = false ;
					}
				} catch (Exception e) {
					
				}
				try {
					if (version.getString("openappcenter").equals("true")) {
						activity.openAppCenter = true ;
					} else {
						activity.openAppCenter = false ;
					}
				} catch (Exception e) {
					activity.openAppCenter = false ;
				}
				activity.openAppCenter = false ;
				activity.handler.post(new ConfigLoadedRunnable(activity)) ;
			} else {
				activity.openAppCenter = false ;
			}
		} catch (Exception e) {
			activity.openAppCenter = false ;
		}
	}
	
	/**
	 * Reads the packaged config.xml, not the per-game copy, taking the first attribute of each
	 * known tag into a field and the matching StorageHelper static. For example, <GameType v="3"/>
	 * gives gameType 3. A non-numeric GameType or ControllerType throws and ends parsing, so only
	 * tags before it take effect. DpadOption is applied on the first run only, so runCount must be
	 * set before this is called.
	 */
	private void parseConfigXml() {
		try {
			  InputStream zi = this.getAssets().open("config.xml");
			  XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser() ;

			  parser.setInput(zi, "UTF-8") ;	  
			  int eventType = parser.getEventType() ;
						   				   
			  while (eventType != XmlPullParser.END_DOCUMENT) {
				  if (eventType == XmlPullParser.START_TAG) {
					  String name = parser.getName() ;
					  if (name.equals("GameType")) {
						  this.gameType = Integer.parseInt(parser.getAttributeValue(0)) ;
						  StorageHelper.gameType = this.gameType ;
					  }
					  else if(name.equals("RomName")) {
						  this.romName = parser.getAttributeValue(0) ;
						  StorageHelper.romName = this.romName ;
					  }
					  else if(name.equals("ControllerType")) {
						  this.controllerType = Integer.parseInt(parser.getAttributeValue(0)) ;
						  StorageHelper.controllerType = this.controllerType ;
					  }
					  else if(name.equals("ApkId")) {
						  this.apkId = parser.getAttributeValue(0) ;
						  StorageHelper.apkId = this.apkId ;
					  }
					  else if(name.equals("GameName")) {
						  this.gameName = parser.getAttributeValue(0) ;
						  StorageHelper.gameName = this.gameName ;
					  }
					  else if (name.equals("DpadOption") && runCount == 1) {
	  				   SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context) ;
					   SharedPreferences.Editor edit = defaultPrefs.edit() ;
  					   StorageHelper.dpadOption = parser.getAttributeValue(0) ;
  					   edit.putString("dpad_options", StorageHelper.dpadOption) ;
  					   edit.commit() ;
					  }
				  }
				  eventType = parser.next() ;
			  }
			  zi.close() ;
			  
		  } catch (Exception e ) {
			  
		  }
	}
	
	/**
	 * Hides the frame, publishes the game fields to StorageHelper, and for every gameType except 4
	 * prepares quick saves, runs the two GameEngineUtil setup calls and starts InsAdvActivity with
	 * "pkgtype", "romname" and "apkid" extras. The activity finishes in every case, including
	 * after an exception.
	 */
	static void launchGame(GameEntry2Activity activity) {
		activity.gameFrame.setVisibility(View.INVISIBLE) ;
		try {
			StorageHelper.gameIndex = 0 ;
			StorageHelper.gameName = activity.gameName ;
			StorageHelper.gameType = activity.gameType ;
			StorageHelper.romName = activity.romName ;
			StorageHelper.currentApkId = activity.apkId ;
			if (activity.gameType != 4) {
				String quickPath = "/data/data/" + activity.getPackageName() + "/files/quick.sv" ;
				File quickFile = new File(quickPath) ;
				// a failed quick save copy skips the second quick save
				copy: {
					try {
						if (!quickFile.exists()) {
							InputStream is = activity.getAssets().open("quick.sv") ;
							OutputStream os = new FileOutputStream(quickFile) ;
							try {
								byte[] buffer = new byte[4096];
								int n;
								while ((n = is.read(buffer)) >= 0) {
									os.write(buffer, 0, n);
								}
								os.close() ;
								is.close() ;
							} catch (Exception e) {
								os.close() ;
								quickFile.delete() ;
								break copy ;
							}
						}
						StorageHelper.quickSaveReady = true ;
					} catch (Exception e) {
						
					}
					// Only gameType 3 uses a second quick save; its failures are ignored and do
					// not stop the launch.
					if (activity.gameType == 3) {
						String secondPath = "/data/data/" + activity.getPackageName() + "/files/quick_second.sv" ;
						File secondFile = new File(secondPath) ;
						try {
							if (!secondFile.exists()) {
								InputStream is = activity.getAssets().open("quick_second.sv") ;
								OutputStream os = new FileOutputStream(secondFile) ;
								try {
									byte[] buffer = new byte[4096];
									int n;
									while ((n = is.read(buffer)) >= 0) {
										os.write(buffer, 0, n);
									}
									os.close() ;
									is.close() ;
								} catch (Exception e) {
									os.close() ;
									secondFile.delete() ;
								}
							}
						} catch (Exception e) {
							
						}
					}
				}
				GameEngineUtil.initEngineRes(activity) ;
				GameEngineUtil.initGameEngine(activity) ;
				Intent intent = new Intent(activity, InsAdvActivity.class) ;
				intent.putExtra("pkgtype", activity.gameType) ;
				intent.putExtra("romname", activity.romName) ;
				intent.putExtra("apkid", activity.apkId) ;
				activity.startActivity(intent) ;
			}
		} catch (Exception e) {
			
		}
		activity.finish() ;
	}
	
	/**
	 * Runs only while the stored "engineJarVersionCode" is 3 or less. An existing engine.jar is
	 * kept, without raising the version, when the stored "enginejarmd5" equals the fixed digest
	 * string. Otherwise the jar is recopied from the assets and the digest is stored. A failed
	 * write returns before the version is set to 4, so the next run tries again.
	 */
	static void copyEngineJar(GameEntry2Activity activity) {
		int jarVersion = activity.prefs.getInt("engineJarVersionCode", 0) ;
		new Md5Handler() ;
		if (jarVersion <= 3) {
			String jarPath = "/data/data/" + activity.getPackageName() + "/files/engine.jar" ;
			File jarFile = new File(jarPath) ;
			if (jarFile.exists()) {
				if (activity.prefs.getString("enginejarmd5", "").equalsIgnoreCase("e5ab8ae0752821fa77a2463635911d94")) {
					return ;
				}
				jarFile.delete() ;
			}
			try {
				if (!jarFile.exists()) {
					InputStream is = activity.getAssets().open("engine.jar") ;
					OutputStream os = new FileOutputStream(jarFile) ;
					try {
						byte[] buffer = new byte[4096];
						int n;
						while ((n = is.read(buffer)) >= 0) {
							os.write(buffer, 0, n);
						}
						os.close() ;
						is.close() ;
					} catch (Exception e) {
						os.close() ;
						return ;
					}
				}
				// The stored digest is the fixed string, not one computed from the copied bytes.
				activity.prefsEditor.putString("enginejarmd5", "e5ab8ae0752821fa77a2463635911d94") ;
				activity.prefsEditor.commit() ;
			} catch (Exception e) {
				
			}
			activity.prefsEditor.putInt("engineJarVersionCode", 4) ;
			activity.prefsEditor.commit() ;
		}
	}
	
	/**
	 * Copies libzzcs.so from the app's lib folder to files/libzzcsengine.so when the target is
	 * missing. End of input closes both streams and returns; a write failure deletes the partial
	 * copy. A missing source or any other error is ignored.
	 */
	static void copyEngineLibrary(GameEntry2Activity activity) {
		String enginePath = "/data/data/" + activity.getPackageName() + "/files/libzzcsengine.so" ;
		File engineFile = new File(enginePath) ;
		try {
			if (!engineFile.exists()) {
				String libPath = "/data/data/" + activity.getPackageName() + "/lib/libzzcs.so" ;
				InputStream is = new FileInputStream(new File(libPath)) ;
				OutputStream os = new FileOutputStream(engineFile) ;
				try {
					byte[] buffer = new byte[4096];
					while (true) {
						int n = is.read(buffer) ;
						if (n < 0) {
							os.close() ;
							is.close() ;
							return ;
						}
						os.write(buffer, 0, n);
					}
				} catch (Exception e) {
					os.close() ;
					engineFile.delete() ;
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Picks the setup for gameType: 2 runs the NES steps inline, 1 arcade, 3 SNES, 5 Mega Drive, 6
	 * GBA. Type 4 and any other value prepare nothing. After any of these, the app icon is copied.
	 */
	static void initGameResources(GameEntry2Activity activity) {
		// every exit of the nes setup still copies the icon
		init: {
			if (activity.gameType == 2) {
				try {
					StorageHelper.ensureDir(StorageHelper.gameDir(activity.apkId)) ;
					String destRom = StorageHelper.gameDir(activity.apkId) + activity.romName + ".nes" ;
					File romFile = new File(destRom) ;
					if (romFile.exists() && romFile.length() == 0) { //delete zero byte file
						romFile.delete() ;
					}
					// The NES rom is one asset, "<romName>.nes", copied into the per-game folder.
					if (!romFile.exists()) {
						InputStream is = activity.getAssets().open(activity.romName + ".nes") ;
						OutputStream os = new FileOutputStream(romFile) ;
						try {
							byte[] buffer = new byte[4096];
							int n;
							while ((n = is.read(buffer)) >= 0) {
								os.write(buffer, 0, n);
							}
							os.close() ;
							is.close() ;
						} catch (Exception e) {
							os.close() ;
							romFile.delete() ;
							break init ;
						}
					}
				} catch (IOException e) {
					break init ;
				}
				try {
					int appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode ;
					File destConfig = new File(StorageHelper.gameDir(activity.apkId) + "config.xml") ;
					if (!activity.prefs.getBoolean("init_" + appVersion, false) || !destConfig.exists()) {
						if (destConfig.exists()) {
							destConfig.delete() ;
						}
						InputStream is = activity.getAssets().open("config.xml") ;
						OutputStream os = new FileOutputStream(destConfig) ;
						try {
							byte[] buffer = new byte[4096];
							int n;
							while ((n = is.read(buffer)) >= 0) {
								os.write(buffer, 0, n);
							}
							os.close() ;
						} catch (Exception e) {
							os.close() ;
							destConfig.delete() ;
						}
						activity.prefsEditor.putBoolean("init_" + appVersion, true) ;
						activity.prefsEditor.commit() ;
					}
				} catch (Exception e) {
					
				}
				try {
					String libnesSo = "/data/data/" + activity.getPackageName() + "/files/libnes.so" ;
					// An existing libnes.so ends setup early; the labeled break still reaches the
					// icon copy.
					if (new File(libnesSo).exists()) {
						break init ;
					}
					
					String gamePath = "/data/data/" + activity.getPackageName() + "/files" ;
					
					InputStream is = activity.getAssets().open("core2.zip") ;
					ZipInputStream zi = new ZipInputStream(new BufferedInputStream(is)) ;
					ZipEntry ze;
					int size;
					byte[] buffer = new byte[4096];
					
					while ((ze = zi.getNextEntry()) != null) {
						if (!ze.isDirectory()) {
							String path = gamePath + File.separator + ze.getName() ;
							
							FileOutputStream fout = new FileOutputStream(path) ;
							BufferedOutputStream bufOut = new BufferedOutputStream(fout, 4096) ;
							while ((size = zi.read(buffer, 0, 4096)) != -1) {
								bufOut.write(buffer, 0, size) ;
							}
							bufOut.flush() ;
							bufOut.close() ;
						}
						else {
							File file = new File(gamePath + File.separator + ze.getName()) ;
							file.mkdirs() ;
						}
					}
					
					zi.close() ;
				} catch (Exception e) {
					Toast toast = Toast.makeText(activity, "Failed to init resource, please check your phone space and try again.", Toast.LENGTH_LONG) ;
					toast.show() ;
					e.printStackTrace() ;
					new File("/data/data/" + activity.getPackageName() + "/files/libnes.so").delete() ;
					break init ;
				}
				activity.prefsEditor.putInt("enginever_nes", 1) ;
				activity.prefsEditor.commit() ;
			} else if (activity.gameType == 1) {
				activity.initGameRomFiles() ;
			} else if (activity.gameType == 3) {
				activity.initSnesFiles() ;
			} else if (activity.gameType != 4) {
				if (activity.gameType == 5) {
					activity.initMdFiles() ;
				} else if (activity.gameType == 6) {
					activity.initGbaFiles() ;
				}
			}
		}
		GameEngineUtil.copyIcon(activity.context) ;
	}
	
	/**
	 * Applies the remote flags. A controller override replaces the config.xml value. A non-empty
	 * link mode turns on the run-count and install-date rules and marks the config as loaded. An
	 * empty one reschedules a check through DelayedStartRunnable after one second, until
	 * mobConfigLoaded is true.
	 */
	public final void applyLaunchRules(){
	    //check remote config
        try {
            loadRemoteConfig() ;
        } catch (Exception e) {
            
        }
		if (controllerTypeOverride != -1) {
			this.controllerType = controllerTypeOverride ;
			StorageHelper.controllerType = controllerTypeOverride ;
		}
		if (happyBayLinkMode.length() > 0) {
		    if (happyBayLinkMode.equals( "on")) {
		        // For example, with a limit of 5, runs 1 to 4 leave the app center closed and run
		        // 5 onward open it; when the limit fails to parse it is 0, so every run opens it.
		        if (runCount >= happyBayRunLimit) {
		            openAppCenter = true ;
		        }
		    }
		    if ( appCenterBeforeDate != 0) {
		        // Both bounds are strict: an install date equal to either bound does not match.
		        if (installDate < appCenterBeforeDate && installDate > appCenterAfterDate) {
		            openAppCenter = true ;
		        }
		    }
		    // Only the exact value "off" hides the more-games list; any other value keeps the
		    // current setting.
		    if (moreGameListState != null && moreGameListState.equals("off")) {
		        moreGameListEnabled = false ;
		    }
		    
		    enableAppCenterIfNeeded() ;
		    
		    mobConfigLoaded = true ;
		} else if (!mobConfigLoaded) {
		    //retry after one second
		    handler.postDelayed(new DelayedStartRunnable(this), 1000) ;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back is intercepted, and it shows the quit dialog. The press still
        // goes to the framework, but because the release never does, the default back handling
        // does not run and leaving depends on the dialog buttons.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean handled = true ;
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
        	AlertDialog dlg = new AlertDialog.Builder(this).create();
        	dlg.setMessage("Are you sure to quit?") ;
        	dlg.setButton(getText(R.string.btn_yes), new QuitConfirmListener(this, dlg));
        	dlg.setButton2(getText(R.string.btn_no), new QuitCancelListener(this, dlg)) ;
        	dlg.show();
        }
        else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// ToolsInitializer and the ad manager are set up before the layout is set and before the
		// storage check, so they run even when no storage is present.
		super.onCreate(savedInstanceState);
		
		ToolsInitializer.init(this) ;
		
		AdManager.getInstance( this).attach(this) ;
		
		setContentView(R.layout.game_entry_2);
		
		context = this ;
		
		File checkDir = new File(storagePath) ;
		// Without writable external storage, only the error dialog is shown and the rest of setup
		// is skipped, so prefs and the views stay null.
		if (!(checkDir.exists() && checkDir.canWrite())) { //no SD card
			AlertDialog dlg = new AlertDialog.Builder(this).create() ;
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setTitle(getText(R.string.remote_in_noSD_title)) ;
			dlg.setMessage(getText(R.string.remote_in_noSD)) ;
			dlg.setButton(getText(R.string.btn_ok), new ErrorDismissListener(this)) ;
			dlg.show() ;
			return ;
		}

		// This private preferences file holds the run count, install date, init and engine
		// markers, and the engine jar digest. The default preferences hold the user settings.
		prefs = this.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE) ;
		prefsEditor = prefs.edit() ;
		
		AppUtils.setContext(this) ;
		AppUtils.zzcsOnAppStart(this) ;
		
		a_2.a() ;
		a_2.c(this) ;
		
		// Incremented and committed before anything reads it, so the first launch sees runCount 1.
		runCount = prefs.getInt("runcount", 0) ;
	    runCount ++ ;
	    prefsEditor.putInt("runcount", runCount) ;
	    prefsEditor.commit() ;
	    
	    if (runCount == 1) {
	        a_2.a(this, "newuser", getPackageName()) ;
	    }
		
		// Must run before the folder setup below, because gameDir(apkId) needs the apkId read from
		// config.xml.
		this.parseConfigXml();
		
		// For each folder, a plain file that sits at the path is deleted and replaced with a
		// folder, so later copies always find a folder there.
		File baseDir = new File(StorageHelper.baseDir());
		if (baseDir.exists()) {
			if (!baseDir.isDirectory()) {
				baseDir.delete() ;
				baseDir.mkdir() ;
			} 
		} else {
			baseDir.mkdir() ;
		}
		
		File appDir = new File(StorageHelper.appDir()) ;
		if (appDir.exists()) {
			if (!appDir.isDirectory()) {
				appDir.delete() ;
				appDir.mkdir() ;
			} 
		} else {
			appDir.mkdir() ;
		}
		
		File flashDir = new File(StorageHelper.baseDir()+ "/flash") ;
		if (flashDir.exists()) {
			if (!flashDir.isDirectory()) {
				flashDir.delete() ;
				flashDir.mkdir() ;
			} 
		} else {
			flashDir.mkdir() ;
		}
		
		File romsDir = new File(StorageHelper.baseDir()+ "/roms") ;
		if (romsDir.exists()) {
			if (!romsDir.isDirectory()) {
				romsDir.delete() ;
				romsDir.mkdir() ;
			} 
		} else {
			romsDir.mkdir() ;
		}
		
		File suggestsDir = new File(StorageHelper.baseDir()+ "/suggests") ;
		if (suggestsDir.exists()) {
			if (!suggestsDir.isDirectory()) {
				suggestsDir.delete() ;
				suggestsDir.mkdir() ;
			} 
		} else {
			suggestsDir.mkdir() ;
		}
		
		String filesPath = "/data/data/"+this.getPackageName()+"/files" ;
		File filesDir = new File(filesPath) ;
		if (filesDir.exists()) { 
			if (!filesDir.isDirectory()) {
				filesDir.delete() ;
				filesDir.mkdir() ;
				try {
					this.openFileOutput(filesPath, MODE_WORLD_READABLE|MODE_WORLD_WRITEABLE) ;
				} catch (Exception e) {
					
				}
			} 
		} else {
			filesDir.mkdir() ;
		}
		
		File gameDir = new File(StorageHelper.gameDir(apkId)) ;
		if (gameDir.exists()) {
			if (!gameDir.isDirectory()) {
				gameDir.delete() ;
				gameDir.mkdir() ;
			} 
		} else {
			gameDir.mkdir() ;
		}
		
		DisplayMetrics dm = new DisplayMetrics() ;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		StorageHelper.densityDpi = dm.densityDpi ;
		
		// Loaded here so the values exist for the launch rules in this method; applyLaunchRules
		// may load them again.
		loadRemoteConfig() ;
		
		long curTime = System.currentTimeMillis() ;
		prefsEditor.putLong("lastruntime", curTime) ;
		prefsEditor.commit() ;
		
		// InitRunnable goes to a plain Handler, not to the SplashHandler in the handler field.
		// Posting defers it until onCreate has returned and the views below have been found.
		Handler initHandler = new Handler() ;
		initHandler.post(new InitRunnable(this));
		
		// The CPU check runs on the first launch only; its "cpufreq" value is saved by the
		// install-date commit just below.
		if (runCount == 1) {
			applyCpuPerformance() ;
		}
        if (controllerTypeOverride != -1) {
  			this.controllerType = controllerTypeOverride ;
  			StorageHelper.controllerType = controllerTypeOverride ;
  		}
        if (StorageHelper.restoreKeymap) {
		    restoreKeymapSettings() ;
        }
        
        if (runCount == 1) {
            //record install date
            Calendar cal = Calendar.getInstance() ;
            // Builds a yyyyMMdd int. Calendar.MONTH counts from 0, so index 2 becomes "03", and a
            // day of 7 becomes "07", giving a value of the form yyyy0307 that can be compared with
            // the remote date bounds.
            Integer yy = cal.get(Calendar.YEAR);
            Integer mm = cal.get(Calendar.MONTH);
            String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) ;
            mm++;
            String mon = String.format("%02d", mm) ;
            StringBuffer date = new StringBuffer() ;
            date.append(yy.toString()).append(mon).append(day);
            int dt = Integer.parseInt(date.toString()) ;
            prefsEditor.putInt("installdate", dt) ;
            prefsEditor.commit() ;
            
        }
        installDate = prefs.getInt("installdate", 0) ;
        
        happyBayLaunched = prefs.getBoolean("HappyBayLaunchedAlready", false);
        
        boolean loadFromRemote = false ;
        // Only when both the link mode and moreLink came back non-empty is applyLaunchRules
        // skipped, and with it the remote reload and retry.
        if (happyBayLinkMode.length() != 0) { //already loaded
            if (moreLink.length() != 0) { //skip launch rules
                loadFromRemote = true ;
            } 
        }
         
		if (moreLink.length() == 0) {
			moreLink = "" ;
		}
		
		// Same run-count and install-date rules as in applyLaunchRules, applied here from the
		// values loaded above.
		if (happyBayLinkMode.equals(  "on")) {
            if (runCount >= happyBayRunLimit) {
                openAppCenter = true ;
            }
        }
		if ( appCenterBeforeDate != 0) {
            if (installDate < appCenterBeforeDate && installDate > appCenterAfterDate) {
                openAppCenter = true ;
            }
        }
		
		if (moreGameListState != null && moreGameListState.equals("off")) {
            moreGameListEnabled = false ;
        }
		
		if (!loadFromRemote) {
			this.applyLaunchRules() ;
		}

		//start background thread
		Thread configThread = new Thread(new ServerConfigRunnable(this));
		configThread.start() ;
		
		// Called after the launch rules so that an openAppCenter set by them, or a stored HappyBay
		// launch, turns on the app center flag.
		enableAppCenterIfNeeded() ;
		
		// The views are found only after the storage check, and startLoading depends on statusText
		// and progressBar being set here.
		gameFrame = findViewById(R.id.gameentry_frame);
		gameFrame.setOnClickListener(new FrameClickListener(this));
		
		LinearLayout linear = findViewById(R.id.adv_container);
		
		statusText = findViewById(R.id.init_status);
		progressBar = findViewById(R.id.init_progress);
		progressBar.setProgress(0);
		progressBar.setMax(100);

		// Mega Drive with skipAd uses 100 ms delays and no ad. Otherwise a rectangle ad is placed
		// at the top centre (gravity 49 is TOP 48 plus CENTER_HORIZONTAL 1), and the second status
		// message waits 15 seconds.
		if(gameType == 5 && StorageHelper.skipAd){
			startLoading(100,100);
		}else{
			AdLayout adView = new AdLayout(this, AdSize.Rect, "enterad", AdStyle.None );
			adView.setAdListener(new AdListener(this));
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 49);
			linear.addView(adView, params); 
			startLoading(15000,15000);
		}
	
		// Starts the resource loader last, after the fields it may read are set;
		// EngineReadyRunnable is handed to it as the completion step.
		new ResourceLoaderTask(this, this, new EngineReadyRunnable(this)).execute();
		
	}
	
	
	@Override
	public void onDestroy(){
	   	// Setting mobConfigLoaded stops applyLaunchRules from scheduling more retries once the
	   	// activity is gone.
	   	this.mobConfigLoaded = true ;
	   	destroyed = true;
		super.onDestroy();
	}
	
	static {
		// Loads libzzcs when the class is first loaded, before any onCreate.
		System.loadLibrary("zzcs");
	}
}
