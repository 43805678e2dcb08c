/*
 * Acts as the launch screen: it shows a verification layout, checks on resume whether the domain
 * and device are trusted, and then sends the user to setup, the demo page or the page for the
 * saved host, finishing itself once it does. Routing reads launch-intent extras and saved app
 * state from AppSettings, and shares state through ControlApplication static fields. A second flow
 * chains activities through onActivityResult request codes. The connect handler opens the layout
 * activity (request 0). Its result opens it again (request 7). That result loads a layout from a
 * zip and opens the page activity (request 6), which reopens after each OK result.
 */
package com.ralmetix.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetix.control.util.App;
import com.ralmetix.telnet.eSocket;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ActivityLifecycle;
import unnamed.AppSettings;
import unnamed.AppStrings;
import unnamed.BaseActivity;
import unnamed.ControlApplication;
import unnamed.CustomAlertDialog;
import unnamed.Flags;
import unnamed.HostSettings;
import unnamed.PackageLoader;
import unnamed.ResourcePackage;
import unnamed.SettingsReader;
import unnamed.StringHelper;
import unnamed.Strings;

public class Main extends BaseActivity {

	//
	// Intent extra keys.
	//
	public final String      extraHostKey = Strings.EXTRA_HOST;
	public final String      extraPortKey = Strings.EXTRA_PORT;
	public final String      extraUserKey = Strings.EXTRA_USER;
	public final String      extraAuthKey = Strings.EXTRA_AUTH;
	public final String      extraLayoutKey = Strings.EXTRA_LAYOUT;
	public final String      extraPathsKey = Strings.EXTRA_PATHS;
	public final String      extraFilePathKey = Strings.EXTRA_FILE_PATH;
	public final String      extraPasswordKey = Strings.EXTRA_PASSWORD;
	public final String      extraFlagKey = Strings.EXTRA_FLAG;
	public final String      extraValueKey = Strings.EXTRA_VALUE;
	public final String      extraNameKey = Strings.EXTRA_NAME;
	public final String      extraModeKey = Strings.EXTRA_MODE;
	
	public eSocket           telnetSocket; // telnet socket
	/**
	 * The connect handler replaces these defaults with the text typed into the host and password
	 * fields, then copies them into telnetSocket.
	 */
	public String            hostAddress = Strings.DEFAULT_HOST;
	public String            password    = Strings.DEFAULT_PASSWORD;
	public EditText hostInput, passwordInput;
	public CheckBox showPasswordCheckBox;
	/**
	 * Set to this activity in onCreate. It owns the message dialog and is passed to font
	 * registration, so it is null until onCreate runs.
	 */
	public BaseActivity activityContext;
	public Intent launchIntent;
	/**
	 * Filled from PackageManager when routeToNextScreen takes the session-type-0 path; it keeps
	 * its old value if the package lookup fails.
	 */
	public static int appVersionCode = 0;
	public static Main mainInstance = null;

	/**
	 * Both are written by initializeDomain. They are separate from
	 * ControlApplication.domainTrusted, which is set only when trust and verification both hold.
	 */
	public static boolean deviceVerified = false;
	public static boolean domainTrusted = false;
	/**
	 * At most one dialog exists at a time: showMessageDialog creates one only when this is null,
	 * and its button handler nulls it again after dismissing.
	 */
	public CustomAlertDialog messageDialog;
	public Main		mainRef = this;
	public String	domainName = "";
	public String	firstProperty = "";
	public String	secondProperty = "";
	
	static
	{
		String versionString = AppStrings.VERSION;
	}

	public Main()
	{
		new View.OnClickListener()
		{
			public void onClick( View view )
			{
				OnClickShowPassword( view );
			}
		};
		new View.OnClickListener()
		{
			public void onClick( View view )
			{
			}
		};
		// Connect handler: stores the typed password and host in ControlApplication, records the
		// archive path and its bare name, configures the socket, and opens the layout activity
		// with request 0, whose result goes to onConfigFileResult.
		new View.OnClickListener()
		{
			public void onClick( View view )
			{
				ControlApplication.setPassword( passwordInput.getText().toString() );
				String		host = hostInput.getText().toString();
				
				ControlApplication.setHostAddress( host );
				
				String		fileName = "/a.tgz4";
				
				ControlApplication.pendingPath = "/a.tgz4";
				
				// The last separator is at index 0, so fileName becomes the text after it,
				// "a.tgz4", and that becomes ControlApplication.currentName.
				int sepPos = "/a.tgz4".lastIndexOf( File.separatorChar );
				
				if( sepPos != -1 )
				{
					fileName = "/a.tgz4".substring( sepPos + 1 );
				}
				ControlApplication.currentName = fileName;
				hostAddress = hostInput.getText().toString();
				password = passwordInput.getText().toString();
				telnetSocket.setHost( hostAddress );
				telnetSocket.setPassword( password );
				
				// With an empty host nothing is launched; the socket has still been given the
				// empty values.
				if( host.length() > 0 )
				{
					Intent		intent = new Intent();
					
					intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
					
					String		className = Strings.PACKAGE_NAME + "." + Strings.LAYOUT_ACTIVITY;
					
					intent.setClassName( Strings.PACKAGE_NAME, className );
					startActivityForResult( intent, 0 );
				}
				else
				{
					Toast.makeText( mainRef, "Host IP HostAddress needed", Toast.LENGTH_SHORT );
				}
			}
		};
	}

	//
	//  Toggle whether we are displaying the password chars of the one that is entered.
	//
	public void OnClickShowPassword( View view )
	{
		if( showPasswordCheckBox.isChecked() )
		{
			//
			// The box is checked, so show the password in plain text.
			//
			passwordInput.setTransformationMethod( new SingleLineTransformationMethod() );
		}
		else
		{
			//
			// The box is not checked, so mask the password.
			//
			passwordInput.setTransformationMethod( new PasswordTransformationMethod( ) );
		}
	}

	public static void releaseResources()
	{

	}

	public static void onRoomManagerDestroyed()
	{
		releaseResources();
	}

	//
	//  Delete the storage directory, the files directory and the app directories.
	//
	public void clearAppFiles()
	{
		Context context = getApplicationContext();

		// getDir creates its directory if it is absent, so the last two calls create those
		// directories and then delete them.
		deleteRecursively( ControlApplication.storageDir );
		deleteRecursively( context.getFilesDir() );
		deleteRecursively( context.getDir(Strings.APP_DIR_NAME, 0) );
		deleteRecursively( context.getDir( Strings.CACHE_DIR_NAME, 0) );
	}

	/**
	 * Deletes depth-first. Children go before their parent because File.delete does not remove a
	 * non-empty directory. A path that does not exist is ignored.
	 */
	public final void deleteRecursively( File file )
	{
		String		pathName = file.getPath();

		if( !file.exists() )
		{
			return;
		}
		
		// listFiles returns null for a plain file or on an I/O error, so recursion only descends
		// into readable directories.
		File[] files = file.listFiles();

		if( files != null )
		{
			if( files.length > 0 )
			{
				for( File child : files )
				{
					deleteRecursively( child );
				}
			}
		}
		String.format( "%s - %d", pathName, file.length() );
		if( file.exists() )
		{
			// The boolean result is ignored, so a file that cannot be deleted is left in place
			// without any report.
			file.delete();
		} 

	}

	//
	//  Respond to a result from our layout (config zip) file selector.
	//
	public void onLayoutResult( int resultCode, Intent data )
	{
		//
		//  Check to see if we got back a good result from the file selection.
		//
		if( resultCode == Activity.RESULT_OK )
		{
			String		zipPath;
			
			// The archive name set by the connect handler, resolved against
			// ControlApplication.filesPath inside extractLayoutFromZip.
			zipPath = ControlApplication.currentName;
			
			try
			{
				String      ourJsonString;
				// Also clears the bitmap and drawable caches and, when a layout entry is found,
				// records the full zip path as the main zip path.
				ourJsonString = extractLayoutFromZip( zipPath );
				
				ResourcePackage		primaryPackage;
				
				PackageLoader loader = new PackageLoader( this );
				// An empty string comes back when the archive has no layout entry; what the loader
				// does with that is up to PackageLoader.
				primaryPackage = loader.load(ourJsonString);
				
				ControlApplication.setPrimaryPackage( primaryPackage );
					// Garbage Collect Here
				System.gc();

				// Fonts are registered from the same archive after the package is installed as
				// primary, since registration takes that package.
				ControlApplication.registerFonts( activityContext, primaryPackage, zipPath );
				
				Intent		intent;
				
				intent = new Intent();
				
				intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
				
				String		className = Strings.PACKAGE_NAME + "." + Strings.PAGE_ACTIVITY;
				
				intent.setClassName(Strings.PACKAGE_NAME,className);

				// Request 6 routes the page activity's result to onClearResult.
				startActivityForResult( intent, 6 );
			}
			catch ( IOException e )
			{
				// Failures are only logged: no page activity starts and this screen stays as it
				// is.
				e.printStackTrace();
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Any non-OK result clears the main zip path so no stale archive stays selected.
			String		errorMessage = "Unable to retrive layout from " + ControlApplication.pendingName;
			
			Toast.makeText( this, errorMessage, Toast.LENGTH_SHORT ).show();
			ControlApplication.setMainZipPath("");
		}
	}

	//
	//  Respond to a result from our layout (config zip) file selector.
	//
	public void onConfigFileResult( int resultCode, Intent data )
	{
		//
		//  Check to see if we got back a good result from the file selection.
		//
		if( resultCode == Activity.RESULT_OK )
		{
			// The path is built from a fixed file name, not from the returned intent, which is
			// ignored.
			String		path = "/" + Strings.CONFIG_FILE_NAME;
			
			ControlApplication.pendingPath = path;	// Make sure selected path is set.
			
			int sepPos = path.lastIndexOf( File.separatorChar );
			
			if( sepPos != -1 )
			{
				// The path begins with the separator, so sepPos is at least 0 and only the text
				// after the last separator is kept as selectedPath.
				path = path.substring( sepPos + 1 );
			}
			ControlApplication.selectedPath = path;
			
			Intent		intent;
			
			intent = new Intent();
			
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			
			String		className = Strings.PACKAGE_NAME + "." + Strings.LAYOUT_ACTIVITY;
			
			intent.setClassName(Strings.PACKAGE_NAME,className);

			// Request 7 routes the layout activity's result to onLayoutResult, which then reads
			// the archive.
			startActivityForResult( intent, 7 );
		}
	}

	public void checkSessionState()
	{
		ControlApplication.sessionState.items.size();
	}
	
	//
	//  Clear the bitmap cache and reopen the page activity.
	//
	public void onClearResult( int resultCode, Intent data )
	{
		if( resultCode == Activity.RESULT_OK )
		{
			// Cached bitmaps are dropped before the page activity is reopened, so it redraws from
			// its sources.
			ControlApplication.bitmapCache.clear();

			Intent intent = new Intent();
			
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			
			String className = Strings.PACKAGE_NAME + "." + Strings.PAGE_ACTIVITY;
			
			intent.setClassName(Strings.PACKAGE_NAME,className);

			// Reuses request 6, so every OK result from the page reopens it again; only a non-OK
			// result ends the loop and leaves this screen showing.
			startActivityForResult( intent, 6 );
		}

	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		// Requests 1 and 6 share the page reopen handler; unknown codes are ignored.
		switch( requestCode )
		{
			case 0:
				onConfigFileResult( resultCode, data );
				break;
				
			case 1:
			case 6:
				onClearResult( resultCode, data );
				break;
				
			case 7:
				onLayoutResult( resultCode, data );
				break;
			case 8:
				checkSessionState();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{		
		super.onConfigurationChanged(newConfig);
	}
	
	/** 
	 * * Initial app onCreate, setup app and initialize activity instance. */
	 
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );		
		App.setContext(getApplicationContext());
		ControlApplication.updateDisplayMetrics( this );
		getApplicationContext().getResources();
		//
		//  Check the version of Android we are running on.  If it is not up to our standards, display a message.
		//
		if( Build.VERSION.SDK_INT < 14 )
		{
			// The unsupported-version screen only offers tap-to-exit; nothing else in onCreate
			// runs.
			showUnsupportedVersion();
			return;
		}

		long	maxMemory = Runtime.getRuntime().maxMemory();
		ActivityManager activityManager = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
		int		tmem = activityManager.getMemoryClass();
		int		tmemlg = activityManager.getLargeMemoryClass();
		
		// Only the standard memory class is stored; the other memory figures read here are not
		// kept.
		ControlApplication.memoryClass = tmem;

		activityContext = this;
		// routeToNextScreen reads its extras later, so this must be set before onResume routes.
		launchIntent = this.getIntent();
		mainInstance = this;
        setContentView(R.layout.domain_check);
		// The description is applied to all four tappable views of the verification layout.
		setVerifyingDescription( getResources().getString( R.string.content_description_verifying_application_text ) );
		ActivityLifecycle.register(this);

        TextView domainTextView = (TextView) findViewById( R.id.DomainVerification );
        
        // Tapping any part of the verification screen finishes the activity.
        domainTextView.setOnClickListener( finishClickListener );       
        domainTextView = (TextView) findViewById( R.id.TapScreenToExit );
        domainTextView.setOnClickListener( finishClickListener );
        
        LinearLayout linearLayout = (LinearLayout) findViewById( R.id.VerifyingBottomLayout );
        linearLayout.setOnClickListener( finishClickListener );
        
        linearLayout = (LinearLayout) findViewById( R.id.VerifyingTopLayout );
        linearLayout.setOnClickListener( finishClickListener );
	}


	
	/**
	 * Finishes the activity when the verification screen is tapped.
	 */
	
	public View.OnClickListener finishClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			finish();
			
		}
	};
	
	/**
	 * Shows the message for a non supported android OS version.
	 */
	public final void showUnsupportedVersion() {
		
		setContentView(R.layout.domain_check);
     
		TextView domainTextView = (TextView) findViewById( R.id.DomainVerification );

		// Two resource strings are joined into one format string and filled with the running SDK
		// level and the required level 14.
		domainTextView.setText(String.format(this.getResources().getString(R.string.android_version_not_supported) + this.getResources().getString(R.string.android_version_required), Build.VERSION.SDK_INT, 14));
		
		domainTextView.setOnClickListener(finishClickListener);
		
        domainTextView = (TextView) findViewById( R.id.TapScreenToExit );
        domainTextView.setOnClickListener( finishClickListener );
        
        LinearLayout linearLayout = (LinearLayout) findViewById( R.id.VerifyingBottomLayout );
        linearLayout.setOnClickListener( finishClickListener );
		
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		releaseResources();

	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		// Initialization is attempted at each resume until ControlApplication reports the app
		// started.
		if ( !ControlApplication.appStarted ) 
		{
			ControlApplication.initialize();
		}
		if ( ControlApplication.appStarted || ( ControlApplication.gotMainEvent && ControlApplication.gotStateEvent
				&& ControlApplication.gotLinkEvent ) )
		{
			// verifyDomain returns early unless appStarted is true, so the three-event branch
			// alone does not lead to routing.
			verifyDomain( Strings.TRUSTED_DOMAIN );			
		}
	
	}

	
	@Override
	public void onStop()
	{
		super.onStop();
		
		ControlApplication.displayHelper.onActivityStopped(this);
	}
	

	public void verifyDomain( String domain )
	{
		TextView domainTextView = (TextView) findViewById( R.id.DomainVerification );
		TextView tapTextView = (TextView) findViewById( R.id.TapScreenToExit );
		
		// Trust is rechecked on each call until ControlApplication.domainTrusted has been set.
		if ( !ControlApplication.domainTrusted )
		{
			initializeDomain( domain );
		}
		
		// While a message dialog is up no routing happens, so a resume cannot jump past the
		// message.
		if ( messageDialog != null && messageDialog.isShowing() )
		{
			return;
		}
		
		if ( !ControlApplication.appStarted )
		{
			return;
		}

		String token = Strings.DOMAIN_TOKEN;
		
		// Order matters: a trusted, verified device routes even if an upgrade flag is set;
		// otherwise the upgrade message wins over plain support.
		if ( Flags.trustVerified && deviceVerified )
		{
			 routeToNextScreen();
		}
		else
		if ( Flags.upgradeRequired )
		{
			showUpgradeMessage();
		}
		else
		if ( Flags.supported )
		{
			routeToNextScreen();
		}
		else
		{
			showDefaultMessage();
		}
	}

	public void setVerifyingDescription( String description )
	{
		TextView domainTextView = (TextView) findViewById( R.id.DomainVerification );

		// setViewDescription skips views that are not in the current layout.
		setViewDescription( domainTextView, description );
		
        domainTextView = (TextView) findViewById( R.id.TapScreenToExit );
        setViewDescription( domainTextView, description);
        
        LinearLayout linearLayout = (LinearLayout) findViewById( R.id.VerifyingBottomLayout );
        setViewDescription( linearLayout, description );
        
        linearLayout = (LinearLayout) findViewById( R.id.VerifyingTopLayout );
        setViewDescription( linearLayout, description );
		
	}

	public void setViewDescription( View view, String description )
	{
		if ( view != null )
		{
			view.setContentDescription( description );
		}
	}
	
	public void showDefaultMessage()
	{
		showMessageDialog( AppStrings.DEFAULT_MESSAGE_TOP, AppStrings.DEFAULT_MESSAGE_BOTTOM );
	}

	public void showUpgradeMessage()
	{
		showMessageDialog( AppStrings.UPGRADE_MESSAGE_TOP, AppStrings.UPGRADE_MESSAGE_BOTTOM );
	}
	
	public void showMessageDialog( String topString, String bottomString )
	{
     	View.OnClickListener okButton = new View.OnClickListener()
    	{
			public void onClick(View view)
			{
				if ( messageDialog != null)
				{
					messageDialog.dismiss();
					messageDialog = null;
					// Only the bottom button finishes the activity; any other view with this
					// handler just closes the dialog.
					if ( view.getId() == R.id.generic_message_bottom_button)
					{
		    			activityContext.finish();
					}
				}
			}
    	};
    	
    	// With a dialog already present, the new top and bottom text are dropped and the existing
    	// dialog is kept.
    	if ( messageDialog == null )
    	{
        	String button = AppStrings.MESSAGE_BUTTON;
        	
        	messageDialog = new CustomAlertDialog( activityContext, topString, bottomString, null, null, button, okButton );    		
    	}
	}

	public final void routeToNextScreen()
	{
		//
		// Page 1 opens the setup activity, page 2 opens the configured layout.
		//
		int		page = 0;
		// Both values come from the launch intent and default to 0, which selects the saved-state
		// routing below.
		int		navigationMode = launchIntent.getIntExtra( Strings.EXTRA_NAVIGATION_MODE, 0 );
		int		sessionType = launchIntent.getIntExtra( Strings.EXTRA_SESSION_TYPE, 0 );
		
		if ( sessionType == 0 )
		{
			// Launching from saved state wipes the local app directories unless keepAppFiles is
			// set.
			if ( !ControlApplication.keepAppFiles )
			{
				//	clear our app files.
				clearAppFiles();
			}
			PackageManager m = getPackageManager();
			String s = getPackageName();
			
			try
			{
				PackageInfo p = m.getPackageInfo(s,0);
				
				appVersionCode = p.versionCode;
			}
			catch ( PackageManager.NameNotFoundException e )
			{
			}
			
			ControlApplication.updateDisplayMetrics( this ); 
			
			// The saved app state replaces the intent value; for example a saved state of 5 gives
			// page 1, and a saved state of 2 with three hosts gives page 2.
			sessionType = AppSettings.getAppState();
			AppSettings.isPortraitOnly();
			boolean demoMode = AppSettings.isDemoMode();
			
			// Demo mode forces navigation mode 1, which sends page 2 to startMainPage instead of a
			// host.
			if (  demoMode )
			{
				navigationMode = 1;
			}
			else
			{
				navigationMode = 0;
			}

			int count = AppSettings.getHostCount();
			
			if ( count > 0 )
			{
				int		selectedIndex = AppSettings.getSelectedRoom();
				
				//	Reset the selected host index if it is out of range.
				if ( selectedIndex < 0 || selectedIndex >= count )
				{
					// An out-of-range selection, for example index 3 with two hosts, is reset to
					// the first host so getSelectedHost has something to return.
					AppSettings.setSelectedRoom( 0 );
				}
			}
			
			// App state 5 is written by startSetupActivity, so setup keeps reopening until
			// that saved state changes.
			if ( sessionType == 5 )
			{
				page = 1;
			}
			else
			if ( AppSettings.getAppState() == 2 ) 
			{
				// With no saved hosts, setup is chosen unless demo mode is on.
				if ( count == 0 && !demoMode )
				{
					//	no hosts yet, so go to setup.
					page = 1;
				}
				else
				{
					page = 2;
				}
			}			
		}
		else
		{
			// A non-zero session type from the intent is used as the page number directly, with
			// navigation mode also taken from the intent.
			page = sessionType;
		}
		
		// Requested orientation is 6 when the landscape-only setting is on, otherwise 4.
		int		orientation = AppSettings.isLandscapeOnly() ? 6 : 4;
		
		this.setRequestedOrientation( orientation );
		switch( page )
		{
			case 1:
				startSetupActivity();
				break;
			case 2:
				if ( navigationMode == 1)
				{
					startMainPage();
				}
				else
				if ( AppSettings.getAppState() == 2 )
				{
					HostSettings selectedHost = AppSettings.getSelectedHost();
					
					// With no selected host, no activity starts and this screen stays up.
					if ( selectedHost == null )
					{
						return;
					}
					if ( !ControlApplication.keepAppFiles )
					{
						//	clear our app files.
						clearAppFiles();
					}
					// Only hosts with mode 1 or 2 open a page; any other mode leaves this screen
					// in place.
					if ( selectedHost.mode == 2 || selectedHost.mode == 1 )
					{
						startPageWith( selectedHost );
					}
				}
				break;
			// Page 0, which any saved state other than 2 or 5 leaves, starts nothing.
			default:
				break;
		}
	}

	//
	//  Check whether the domain is trusted.
	//
	public void initializeDomain( String domainString )
	{
		domainName = domainString;
		deviceVerified = SettingsReader.isDeviceVerified();
		// The domain is trusted outright on an exact match; otherwise it can still be trusted when
		// the device is verified and either normalized property equals the trusted value.
		domainTrusted = domainName.equals( Strings.TRUSTED_DOMAIN );

		firstProperty = SettingsReader.getProperty(Strings.FIRST_PROPERTY_KEY);
		String firstValue = StringHelper.normalize(firstProperty);
		secondProperty = SettingsReader.getProperty(Strings.SECOND_PROPERTY_KEY);
		String secondValue = StringHelper.normalize(secondProperty);
		if ( !domainTrusted && deviceVerified
				&& ( firstValue.equals(Strings.TRUSTED_PROPERTY_VALUE) || secondValue.equals(Strings.TRUSTED_PROPERTY_VALUE) ) )
		{
			domainTrusted = true;
		}

		// Only the combination of trust and verification is made global, which stops verifyDomain
		// from calling this again.
		if ( domainTrusted && deviceVerified )
		{
			ControlApplication.domainTrusted = true;
		}
	}

	public void startMainPage()
	{
		//
		//	navigate to the main page.
		//
		Intent intent;
		
		intent = new Intent();
		
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		
		String		className = Strings.PACKAGE_NAME+ "." + Strings.PAGE_ACTIVITY;
		
		intent.setClassName(Strings.PACKAGE_NAME, className);
		// Mode 1 and navigation mode 1 mark the demo page; the host is empty and the layout index
		// is 0.
		intent.putExtra( extraModeKey, 1 );
		intent.putExtra( Strings.EXTRA_NAVIGATION_MODE, 1);
		intent.putExtra(extraHostKey, "");
		intent.putExtra(extraPortKey, 4522 );
		intent.putExtra(extraUserKey, Strings.DEFAULT_PASSWORD );
		intent.putExtra(extraAuthKey, Strings.DEFAULT_AUTH );
		intent.putExtra( extraFilePathKey, ControlApplication.storageDir.getPath() );
		intent.putExtra( extraPasswordKey, extraNameKey );
		intent.putExtra( extraLayoutKey, 0 );
        intent.putExtra( extraFlagKey, false );
		// The same three file names are listed for both page launches.
		String[] toCopy = {Strings.DATA_FILE_NAME, Strings.CONFIG_FILE_NAME, Strings.LAYOUT_FILE_NAME};
		intent.putExtra( extraPathsKey, toCopy );
		startActivity( intent );
		finish();
	}
	
	public void startPageWith( HostSettings host )
	{
		//
		//  Create a new intent that we will use to fire up the rest of the application.  Tell it what we
		//  are trying to do.
		//
		boolean		navigateToPageThree = launchIntent.getBooleanExtra( extraFlagKey, false );
		Intent intent;
		//
		//  Display the next window.
		//
		intent = new Intent();
		
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		
		String		className = Strings.PACKAGE_NAME+ "." + Strings.PAGE_ACTIVITY;
		
		intent.setClassName(Strings.PACKAGE_NAME, className);
		// Mode 0 is a live room; the page keeps mode 1 for the demo.
		intent.putExtra( extraModeKey, 0 );
		// The live page gets the saved host address and layout index instead of the demo values.
		intent.putExtra( extraHostKey, host.hostAddress );
		intent.putExtra(extraPortKey, 4522 );
		intent.putExtra(extraUserKey, Strings.DEFAULT_PASSWORD );
		intent.putExtra(extraAuthKey, Strings.DEFAULT_AUTH );
		intent.putExtra( extraFilePathKey, ControlApplication.storageDir.getPath() );
		intent.putExtra( extraPasswordKey, extraValueKey );
		intent.putExtra( extraLayoutKey, host.layoutIndex );
		// The launch intent's flag is passed on unchanged.
		intent.putExtra( extraFlagKey, navigateToPageThree );
		String[] toCopy = {Strings.DATA_FILE_NAME, Strings.CONFIG_FILE_NAME, Strings.LAYOUT_FILE_NAME};
		intent.putExtra( extraPathsKey, toCopy );
		startActivity( intent );
		finish();
	}

	public void startSetupActivity()
	{
		// The setup app state is saved before leaving, so the next launch routes to setup
		// again.
		AppSettings.setAppState( 5 );
		//
		//  Create a new intent that we will use to fire up the rest of the application.  Tell it what we
		//  are trying to do.
		//
		Intent intent;
		//
		//  Display the next window.
		//
		intent = new Intent();
		
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		
		// The saved state of 5 is written before leaving, so routeToNextScreen picks setup again
		// on later launches until that state is changed.
		String		className = Strings.PACKAGE_NAME+ "." + Strings.SETUP_ACTIVITY;
		
		intent.setClassName(Strings.PACKAGE_NAME, className);
		startActivity( intent );
		finish();
	}

	//
	//  Extract the layout Json data from our archive zip file.
	//
	public String extractLayoutFromZip( String zipName ) throws IOException
	{
		ZipEntry	entry;
		Enumeration<? extends ZipEntry> entries;
		String		datum = "";
		long		startTime;
		long		endTime;
		
		startTime = System.currentTimeMillis();
		// The name is resolved against ControlApplication.filesPath; a missing or unreadable
		// archive throws IOException to the caller.
		ZipFile zipFile = new ZipFile( ControlApplication.filesPath + "/" + zipName );

		//
		//  Get a list of the entries in the zipFile.
		//
		entries = zipFile.entries();
		// Caches are emptied before any entry is read, so they are cleared even when no layout
		// entry is found.
		ControlApplication.bitmapCache.clear();
		ControlApplication.recycleBitmaps();
		ControlApplication.drawableCache.clear();

		while( entries.hasMoreElements() )
		{
			entry = entries.nextElement();
			//
			//  Check to see if this is a Directory entry.  We don't care about those.
			//
			if( !entry.isDirectory() )
			{
				//
				//  This is not a Directory entry.  Check to see if it is a layout entry.
				//
				if( entry.getName().endsWith( Strings.LAYOUT_EXTENSION ) )
				{
					//
					//  This is a layout entry.  Read it into memory.
					//
					BufferedInputStream bi = new BufferedInputStream( zipFile.getInputStream( entry ), (int) entry.getSize() );
					DataInputStream dis = new DataInputStream( bi );
					// The buffer is sized from the entry's recorded uncompressed size.
					byte[] buf = new byte[ (int) entry.getSize() ];
					int offset = 0;
					int count;

					//  Keep reading until the whole entry is in the buffer.
					while( offset < buf.length && ( count = dis.read( buf, offset, buf.length - offset ) ) != -1 )
					{
						// read may return fewer bytes than asked, so the loop advances the offset
						// until the buffer is full or the stream ends.
						offset += count;
					}
					zipFile.close();
					// Bytes are decoded with the platform default charset.
					datum = new String( buf );
					// Only the first entry ending in the layout extension is used; the loop stops
					// here.
					ControlApplication.setMainZipPath( ControlApplication.filesPath + "/" + zipName );
					break;
				}
			}
		}
		// An archive with no layout entry is closed too.
		zipFile.close();
		
		endTime = System.currentTimeMillis();
		
		// Returns an empty string when no layout entry exists.
		return datum;
	}
}
