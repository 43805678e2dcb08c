package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.AlertBroadcaster;
import com.ralmetix.control.LogBroadcaster;
import com.ralmetix.control.Main;
import com.ralmetix.control.ModeBroadcaster;
import com.ralmetix.control.SessionBroadcaster;
import com.ralmetix.control.util.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用全局入口
 * 负责应用初始化（屏幕参数、广播注册、资源路径）、
 * 资源包管理（主/副资源包加载与切换）、
 * 资源缓存管理（Bitmap、Drawable、字体缓存）、
 * 安全insets计算等基础功能
 */
public class ControlApplication extends Application {

    // 全局实例
    public static ControlApplication instance;
    // 主资源包
    public static ResourcePackage primaryPackage = null;
    // 副资源包
    public static ResourcePackage secondaryPackage = null;
    // 当前名称
    public static String currentName = null;

    public static String lastMessage;
    // 连接管理器
    public static ConnectionHolder manager = null;
    // 选中路径
    public static String selectedPath = null;
    // 当前路径
    public static String activePath = null;
    // 副路径
    public static String secondaryPath = null;
    // 文件路径
    public static String filesPath = null;
    // 会话状态
    public static PanelFile sessionState;
    // 副Zip文件
    public static ZipFile secondaryZip = null;
    // 主Zip文件
    public static ZipFile mainZip = null;
    // 是否使用文件夹模式
    public static boolean usesFolder = false;

    public static Context appContext;
    public static Resources resources;

    // 存储目录
    public static File storageDir;
    // 文件后缀
    public static final String fileSuffix = Strings.IMAGE_SUFFIX;
    // 包标签
    public static String packageTag = Strings.PACKAGE_TAG;
    // 副标签
    public static String secondaryTag = Strings.SECONDARY_TAG;

    // 屏幕宽度
    public static int screenWidth = 800;
    // 屏幕高度
    public static int screenHeight = 480;
    // 屏幕密度
    public static float screenDensity = 1.0F;

    public static int bitmapRefWidth = 800;
    public static int bitmapRefHeight = 400;
    public static int bitmapTargetWidth = 800;
    public static int bitmapTargetHeight = 400;
    public static boolean unpackEnabled;
    public static boolean touchExplorationEnabled;
    public static int drawableRefWidth = 800;
    public static int drawableRefHeight = 400;
    public static int drawableTargetWidth = 800;
    public static int drawableTargetHeight = 400;

    public static Context applicationContext;
    public static String pendingName = "";
    public static AppPreferences displayHelper = new AppPreferences();
    public static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    public static HashMap<String, BitmapDrawable> drawableCache = new HashMap<String, BitmapDrawable>();
    public static HashMap<String, Bitmap> scaledBitmapCache = new HashMap<String, Bitmap>();
    public static HashMap<String, BitmapDrawable> scaledDrawableCache = new HashMap<String, BitmapDrawable>();
    public static HashMap<String, MediaFileHolder> stateCache = new HashMap<String, MediaFileHolder>();
    public static FontRegistry fontCache = null;
    public static boolean startupReceived = false;
    public static boolean readyFlag = false;
    public static boolean gotMainEvent = false;
    public static boolean gotStateEvent = false;
    public static boolean gotLinkEvent = false;
    public static boolean appStarted = false;
    public static boolean receiverRegistered = false;
    public static boolean linkReady;
    public static String mainAction = Strings.ACTION_MAIN;
    public static String stateAction = Strings.ACTION_STATE;
    public static String linkAction = Strings.ACTION_LINK;
    public static IntentFilter receiverFilter = new IntentFilter();
    /**
     * Static fields initialize in text order. This manager and the three action strings above must
     * stay before defaultReceiver, because creating that receiver registers it with this manager.
     */
    public static LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(App.getAppContext());
    public static int sharedValue;
    // 类加载时即注册状态广播接收器
    public static BroadcastReceiver defaultReceiver = createStateReceiver();
    public static String pendingMessage = "";
    public static String pendingTitle = "";
    public static boolean keepAppFiles;
    public static String pendingPath;
    public static String password;
    public static String hostAddress;
    public static SettingsStore settings = new SettingsStore();
    public static ProjectRegistry projectRegistry = new ProjectRegistry();
    public static PanelFile currentPanelFile;
    public static boolean connected;
    public static boolean connecting;
    public static Activity currentActivity;
    public static int memoryClass;
    // Set once the domain is trusted on a verified device.
    public static boolean domainTrusted = false;
    // The page's scale reference for text, the room's panel list and the open session's name.
    public static float baseScale = 1.0F;
    public static ResourcePackage resourcePackage;
    public static String sessionName = "";

    /**
     * 构造方法：保存实例引用
     */
    public ControlApplication() {
        instance = this;
    }

    // 从资源包加载字体
    public static Typeface loadTypeface(Context context, String fileName, String zipPath) {
        if (usesFolder) {
            // In folder mode the font sits beside zipPath. For example, "/d/pack/layout.json" and
            // "a.ttf" give "/d/pack/a.ttf".
            int lastSlash = zipPath.lastIndexOf("/");
            String folderPath = zipPath.substring(0, lastSlash + 1);
            return Typeface.createFromFile(folderPath + fileName);
        } else {
            Typeface typeface = null;
            File target = context.getDir(Strings.FONT_DIR, 0);
            File outFile = new File(target, fileName);
            String outputPath = outFile.getPath();

            try {
                // The archive is opened lazily and kept in mainZip, so later font loads reuse it.
                if (mainZip == null) {
                    mainZip = new ZipFile(zipPath);
                }

                ZipEntry entry = mainZip.getEntry(fileName);
                if (entry == null) {
                    return null;
                }

                // Rejects a fileName whose canonical path leaves the font directory, such as one
                // containing "../".
                if (!outFile.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                    throw new SecurityException("Bad Path");
                }

                // A leftover copy from an earlier call is removed, so the extracted file is always
                // fresh.
                if (outFile.exists()) {
                    outFile.delete();
                }

                InputStream in = null;
                try {
                    in = mainZip.getInputStream(entry);
                } catch (IOException ignored) {
                    return null;
                } catch (Throwable e) {
                    // Any non-IO failure while opening the entry surfaces as OutOfMemoryError, so
                    // callers only need to handle that type.
                    throw new OutOfMemoryError(e.getMessage());
                }

                byte[] buffer = new byte[in.available()];
                FileOutputStream fos = new FileOutputStream(outputPath);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                int len;
                while ((len = in.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }

                bos.close();
                in.close();

                // The font is extracted because createFromFile needs a real path. The temporary
                // file is deleted once the Typeface is built.
                typeface = Typeface.createFromFile(outputPath);
                File toDelete = new File(outputPath);
                toDelete.delete();
            } catch (IOException ignored) {
            }

            return typeface;
        }
    }

    /**
     * 注册字体：将字体包中的字体文件注册到字体缓存
     * @param context 上下文
     * @param resourcePackage 资源包
     * @param zipPath ZIP路径
     */
    public static void registerFonts(Context context, ResourcePackage resourcePackage, String zipPath) {
        // Fonts that fail to load are skipped. Entries are keyed by their font name, so a later
        // entry with the same name replaces an earlier one.
        for (FontEntry fontEntry : resourcePackage.fontEntries.values()) {
            Typeface typeface = loadTypeface(context, fontEntry.fileName, zipPath);
            if (typeface != null) {
                fontCache.put(fontEntry.name, typeface);
            }
        }
    }

    // 读取布局文件，支持普通文件和压缩包
    public static String readLayoutJson(String filePath) throws IOException {
        String json = "";
        long start = System.currentTimeMillis();

        // A plain path is read directly. An archive name is resolved relative to storageDir.
        if (!ExternalStorageHelper.isArchiveName(filePath)) {
            File file = new File(filePath);
            return ExternalStorageHelper.readFile(file);
        }

        String zipPath = storageDir.getPath();
        try (ZipFile zipFile = new ZipFile(zipPath + "/" + filePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names include folders, so only a root-level layout.json matches, in any
                // letter case. If there is none, "" is returned.
                if (!entry.isDirectory() && entry.getName().equalsIgnoreCase("layout.json")) {
                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry), (int) entry.getSize());
                    DataInputStream dis = new DataInputStream(bis);
                    int fileLength = (int) entry.getSize();
                    byte[] data = new byte[fileLength];

                    dis.readFully(data);

                    forceGc();

                    try {
                        json = new String(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    forceGc();
                    break;
                }
            }
        }

        long end = System.currentTimeMillis();
        return json;
    }

    // 根据字体名称获取缓存的Typeface
    public static Typeface getCachedFont(String fontName) {
        return fontCache != null ? fontCache.get(fontName) : null;
    }

    // 获取解压目录路径，文件夹模式返回父目录，zip模式添加.unpacked后缀
    public static String getUnpackDir(String unpackDir) {
        File file = new File(unpackDir);
        // Example: "/d/pack.zip" gives "/d/pack.zip.unpacked" in zip mode, and
        // "/d/pack/layout.json" gives "/d/pack" in folder mode.
        return usesFolder ? file.getParent() : file.getAbsolutePath() + ".unpacked";
    }

    // 获取副资源包
    public static ResourcePackage getSecondaryPackage() {
        return secondaryPackage;
    }

    // 根据名称查找控件模型，优先从主包查找，然后从副包，最后从会话包查找
    public static ControlModel findItem(String itemName) {
        ControlModel model = null;
        ArrayList<String> names = new ArrayList<String>();
        ResourcePackage primaryPkg = getPrimaryPackage();
        // primaryPackage must be set. The session is consulted only when there is no secondary
        // package, and a miss in the secondary package does not fall through to it.
        model = primaryPkg.findItem(itemName);

        if (model == null) {
            if (getSecondaryPackage() != null) {
                model = getSecondaryPackage().findItem(itemName);
            } else {
                PanelSession session = manager.getSession();
                if (session != null) {
                    model = session.findItem(itemName);
                }
            }
        }

        return model;
    }

    // 获取主资源包
    public static ResourcePackage getPrimaryPackage() {
        return primaryPackage;
    }

    // 获取副资源包路径
    public static String getSecondaryPath() {
        return secondaryPath;
    }

    // 强制垃圾回收
    public static void forceGc() {
        System.gc();
        System.gc();
    }

    // 初始化应用全局资源和设置
    public static void initialize() {
        appContext = App.getAppContext();
        applicationContext = App.getAppContext();
        resources = applicationContext.getResources();
        filesPath = applicationContext.getFilesDir().getPath();
        storageDir = new File(filesPath + Strings.STORAGE_DIR);
        displayHelper.attach(appContext);
        // The configuration orientation is the fallback only when the setting is absent. Only a
        // value of 1 leaves rotation unlocked.
        int autoRotate = Settings.System.getInt(
                appContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                resources.getConfiguration().orientation
        );

        if (autoRotate != 1) {
            AppSettings.setAutoRotateDisabled(true);
        } else {
            AppSettings.setAutoRotateDisabled(false);
        }

        displayHelper.load(applicationContext);
        OrientationHolder orientation = new OrientationHolder();
        int orientationVal = orientation.values[0];
        // Receivers are registered before the default actions are sent, so they are listening when
        // those broadcasts go out.
        registerReceivers();
        registerDefaultActions();
        AccessibilityManager accessibilityManager = (AccessibilityManager) appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        touchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
    }

    // 发送action广播
    public static void registerAction(String action) {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(appContext);
        String className = SessionBroadcaster.class.getName();
        Intent intent = new Intent(action);
        intent.putExtra(Strings.EXTRA_VALUE, className);
        bm.sendBroadcast(intent);
    }

    // 保留方法，空实现
    public static void reserved(String tag) {
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void setPassword(String value) {
        password = value;
    }

    public static void setHostAddress(String value) {
        hostAddress = value;
    }

    // 设置待使用名称
    public static void setPendingName(String name) {
        pendingName = name;
    }

    // 设置副资源包
    public static void setSecondaryPackage(ResourcePackage pkg) {
        secondaryPackage = pkg;
    }

    // 设置主资源包
    public static void setPrimaryPackage(ResourcePackage pkg) {
        primaryPackage = pkg;
    }

    // 设置主ZIP路径，路径为空时关闭主ZIP
    public static void setMainZipPath(String path) {
        if (path.length() > 0) {
            // mainZip stays null in folder mode or when opening the archive fails; an archive
            // still open from an earlier path is closed.
            setMainZipPath("");
            mainZip = null;
            usesFolder = !ExternalStorageHelper.isArchiveName(path);
            activePath = path;

            if (usesFolder) {
                return;
            }

            // Images are read from the unpacked copy, while fonts read the archive through
            // mainZip. So both steps are needed.
            unpackArchive(path);

            try {
                mainZip = new ZipFile(activePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mainZip != null) {
            try {
                mainZip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 设置副ZIP文件
    public static void setSecondaryZip(String path) {
        if (path.length() > 0) {
            setSecondaryZip("");
            setSecondaryPath(path);
            // usesFolder is shared by both packages. Whichever setter ran last decides how
            // getUnpackDir resolves both paths.
            usesFolder = !ExternalStorageHelper.isArchiveName(path);

            if (usesFolder) {
                return;
            }

            unpackArchive(path);

            try {
                secondaryZip = new ZipFile(ControlApplication.getSecondaryPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (secondaryZip != null) {
            try {
                secondaryZip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The layout file the page loads first; it is recorded before it is read.
     */
    public static void setPrimaryPanelPath(String path) {
        selectedPath = path;
    }

    /**
     * Makes a loaded layout's files and fonts available: the primary layout's archive is
     * unpacked as the main one, any other as the secondary one. A bare file name lies in the
     * storage folder.
     */
    public static void loadPanel(Context context, ResourcePackage panel, String path) {
        String file = new File(path).isAbsolute() ? path : new File(storageDir, path).getPath();
        if (panel == primaryPackage) {
            setMainZipPath(file);
        } else {
            setSecondaryZip(file);
        }
        registerFonts(context, panel, file);
        // The panel's sounds, by name, from the folder its images are read from.
        for (Map.Entry<String, String> sound : panel.sounds.entrySet()) {
            stateCache.put(sound.getKey(), new MediaFileHolder(context, getUnpackDir(file) + "/" + sound.getValue()));
        }
    }

    // 设置副路径
    public static void setSecondaryPath(String path) {
        secondaryPath = path;
    }

    // 清空存储目录
    public static void clearStorage() {
        Context ctx = applicationContext;
        deleteRecursive(ctx.getFilesDir());
        deleteRecursive(ctx.getDir(Strings.WORK_DIR, 0));
        deleteRecursive(ctx.getDir(Strings.FONT_DIR, 0));
        deleteRecursive(storageDir);
    }

    // 重置应用状态
    public static void resetState() {
        forceGc();
        // Bitmaps and fonts are released before storage is deleted. The zips are closed before
        // their files are removed.
        recycleBitmaps();
        releaseFonts();
        // A fresh registry is needed because registerFonts puts into fontCache without a null
        // check.
        fontCache = new FontRegistry();
        setMainZipPath("");
        setSecondaryZip("");
        setSecondaryPackage(null);
        setPrimaryPackage(null);
        // close() leaves both fields set, so they are cleared here explicitly.
        secondaryZip = null;
        mainZip = null;
        clearStorage();
        forceGc();
    }

    // 递归删除文件或目录
    public static void deleteRecursive(File file) {
        String name = file.getPath();
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            for (File child : files) {
                deleteRecursive(child);
            }
        }

        String.format("%s - %d", name, file.length());
        boolean exists = file.exists();
        if (exists) {
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
    }

    public static String getCurrentName() {
        if (manager != null) {
            PanelSession session = manager.getSession();
            if (session != null) {
                return session.getName();
            }
        }
        return "";
    }

    public static int getOfflinePageId() {
        // Returns -1 when there is no primary package or it has no offline page.
        return (getPrimaryPackage() != null && getPrimaryPackage().hasOfflinePage()) ? getPrimaryPackage().getOfflinePageId() : -1;
    }

    public static BroadcastReceiver registerReceivers() {
        final HashMap<String, Class<?>> actionClassMap = new HashMap<String, Class<?>>();
        actionClassMap.put(Strings.ACTION_SESSION, SessionBroadcaster.class);
        actionClassMap.put(Strings.ACTION_MODE, ModeBroadcaster.class);
        actionClassMap.put(Strings.ACTION_ALERT, AlertBroadcaster.class);
        actionClassMap.put(Strings.ACTION_LOG, LogBroadcaster.class);

        ArrayList<String> actions = new ArrayList<String>(actionClassMap.keySet());
        for (String action : actions) {
            receiverFilter.addAction(action);
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Main main = Main.mainInstance;
                // Only the four mapped actions dispatch, and only when they carry a non-empty
                // EXTRA_VALUE. registerAction always sends the SessionBroadcaster class name as
                // that extra.
                boolean valid = actionClassMap.containsKey(action) && !intent.getStringExtra(Strings.EXTRA_VALUE).isEmpty();

                if (valid) {
                    try {
                        Class<?> clazz = actionClassMap.get(action);
                        Field[] fields = clazz.getDeclaredFields();
                        for (Field f : fields) {
                            int mod = f.getModifiers();
                            if (Modifier.isStatic(mod)) {
                                f.setAccessible(true);
                            }
                            String fieldName = f.getName();
                        }

                        // 通过反射读取目标类的静态开关字段，决定调用哪个私有方法
                        Field tempField = clazz.getDeclaredField("connected");

                        // If connected is not static, flag stays false and notifyConnected is chosen.
                        int tempMod = tempField.getModifiers();
                        boolean flag = false;
                        if (Modifier.isStatic(tempMod)) {
                            tempField.setAccessible(true);
                            flag = tempField.getBoolean(null);
                        }

                        String methodName = "notifyConnected";
                        if (flag) {
                            methodName = "notifyDisconnected";
                        }

                        Method[] methods = clazz.getDeclaredMethods();
                        for (Method m : methods) {
                            String mName = m.getName();
                            // Every declared method with the chosen name is tried, but only
                            // private ones are invoked, with no arguments. A static method ignores
                            // the receiver argument. Otherwise a new instance is built through the
                            // no-arg constructor. Any exception ends the loop silently.
                            if (mName.equals(methodName)) {
                                m.setAccessible(true);
                                if (Modifier.isPrivate(m.getModifiers())) {
                                    // The state receiver unregisters itself once both state and
                                    // link events have arrived. This re-creates and re-registers
                                    // it before each dispatch.
                                    if (!receiverRegistered) {
                                        defaultReceiver = createStateReceiver();
                                    }

                                    if (Modifier.isStatic(m.getModifiers())) {
                                        m.invoke(clazz);
                                    } else {
                                        m.invoke(clazz.newInstance());
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, receiverFilter);
        return receiver;
    }

    /**
     * 创建状态广播接收器
     * 监听主广播、状态广播、链接广播，处理应用就绪状态
     */
    public static BroadcastReceiver createStateReceiver() {
        IntentFilter filter = new IntentFilter(mainAction);
        filter.addAction(stateAction);
        filter.addAction(linkAction);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(mainAction)) {
                    gotMainEvent = true;
                    String message = intent.getStringExtra(Strings.EXTRA_VALUE);
                    // Every non-empty main message is kept in lastMessage. Only VALUE_OK sets
                    // startupReceived.
                    if (!message.isEmpty()) {
                        lastMessage = message;
                        if (message.equals(Strings.VALUE_OK)) {
                            startupReceived = true;
                        }
                    }
                } else if (action.equals(stateAction)) {
                    gotStateEvent = true;
                    String message = intent.getStringExtra(Strings.EXTRA_VALUE);
                    if (!message.isEmpty() && message.equals(Strings.VALUE_READY)) {
                        readyFlag = true;
                    }
                } else if (action.equals(linkAction)) {
                    gotLinkEvent = true;
                    String message = intent.getStringExtra(Strings.EXTRA_VALUE);
                    if (!message.isEmpty() && message.equals(Strings.VALUE_READY)) {
                        linkReady = true;
                    }
                }

                // This block runs only on a state or link event, and only after both kinds have
                // been seen at least once. The main event alone never gets here.
                if ((action.equals(stateAction) || action.equals(linkAction)) && gotStateEvent && gotLinkEvent) {
                    broadcastManager.unregisterReceiver(defaultReceiver);
                    receiverRegistered = false;

                    // The three checks leave readyFlag equal to alwaysReady || checkSettings. Any
                    // value set from the state event above is overwritten.
                    if (!Flags.alwaysReady) {
                        readyFlag = false;
                    }

                    if (Flags.checkSettings) {
                        readyFlag = true;
                    }

                    if (Flags.alwaysReady) {
                        readyFlag = true;
                    }

                    // verifyDomain is reported at most once. appStarted becomes true on both the
                    // OK and FAILED paths. If Main.mainInstance is null, nothing is reported and
                    // appStarted stays false.
                    if (!appStarted) {
                        Main main = Main.mainInstance;
                        if (main != null) {
                            String message;

                            if (!Flags.alwaysReady) {
                                if (Flags.checkSettings) {
                                    boolean useHttps = SettingsReader.isEnabled();
                                    String domain = StringHelper.normalize(SettingsReader.getValue(Strings.KEY_PRIMARY_SETTING));
                                    String altDomain = StringHelper.normalize(SettingsReader.getValue(Strings.KEY_SECONDARY_SETTING));

                                    // With checkSettings on, OK needs Main.domainTrusted plus one
                                    // of these: the setting enabled, or either normalized value
                                    // equal to the expected one. With both flags off, FAILED is
                                    // reported.
                                    if (Main.domainTrusted && (useHttps || domain.equals(Strings.EXPECTED_SETTING_VALUE) || altDomain.equals(Strings.EXPECTED_SETTING_VALUE))) {
                                        appStarted = true;
                                    }
                                }
                            } else {
                                appStarted = true;
                            }

                            if (appStarted) {
                                message = Strings.VALUE_OK;
                            } else {
                                appStarted = true;
                                message = Strings.VALUE_FAILED;
                            }

                            main.verifyDomain(message);
                        }
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, filter);
        receiverRegistered = true;
        return receiver;
    }

    /**
     * 安装资源包：将解压后的资源包复制到外部存储目录
     * @param path 源路径
     */
    public static void installPackage(String path) {
        try {
            Context ctx = applicationContext;
            File src = new File(path);
            src.getName();
            File dest = ctx.getExternalFilesDir(null);

            if (dest.exists()) {
                dest.delete();
            }

            ExternalStorageHelper.copyDirectory(ctx, src, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isReady() {
        return manager.getSession().isReady();
    }

    public static boolean referencesPopupGroup(ControlModel item) {
        // When popupGroupValid is false, this returns false without touching primaryPackage.
        return item.popupGroupValid && primaryPackage.groupNames.containsKey(item.popupGroupId);
    }

    public static void logFileTree(File file) { //保留方法，遍历目录结构
        String name = file.getPath();
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                logFileTree(f);
            }
        }
        String.format("%s - %d", file.getAbsolutePath(), file.length());
    }

    public static void registerDefaultActions() {
        registerAction(Strings.ACTION_SESSION);
        registerAction(Strings.ACTION_MODE);
    }

    public static void setKeepScreenOn(Activity activity) {
        // keepScreenOn holds the timeout-allowed setting. True clears flag 128 and false sets it.
        boolean keepScreenOn = AppPreferences.isScreenTimeoutAllowed();
        Window window = activity.getWindow();
        if (keepScreenOn) {
            window.clearFlags(128);
        } else {
            window.setFlags(128, 128);
        }
    }

    // 更新显示指标和设置
    public static void updateDisplayMetrics(Activity activity) {
        setKeepScreenOn(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        float density = resources.getDisplayMetrics().density;
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        float xdpi = resources.getDisplayMetrics().xdpi;
        float ydpi = resources.getDisplayMetrics().ydpi;
        screenDensity = resources.getDisplayMetrics().density;
    }

    public static void unpackArchive(String path) {
        try {
            String unpackPath = getUnpackDir(path);
            Unpacker unpacker = new Unpacker();

            try {
                unpacker.unpack(path, unpackPath);
                // Copying to external storage happens only when unpackEnabled is set.
                if (unpackEnabled) {
                    installPackage(unpackPath);
                    File unpackDir = new File(unpackPath);
                    logFileTree(unpackDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 计算Bitmap采样大小
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 3000x2000 image with a 800x400 request gives halves of 1500x1000. Both exceed
        // the request, so the size becomes 2. Then 750 is not above 800, so the loop stops at 2.
        // The result is always a power of two, and it stays 1 when the image already fits.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 获取安全区域insets（刘海屏等刘海安全区域）
     * @param activity Activity
     * @return 安全区域矩形
     */
    public static Rect getSafeInsets(Activity activity) {
        Rect insets = new Rect();

        // Below API 28 the result is always all zeros.
        if (Build.VERSION.SDK_INT < 28) {
            return insets;
        }

        // From API 30 on, a screen without a cutout yields an empty rect. With a cutout, the
        // status bar and cutout insets are combined. On API 28 and 29, the system window insets
        // are returned instead when there is no cutout.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsets windowInsets = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets();
            Insets systemBarInsets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout());

            Insets cutoutInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout());
            insets.set(cutoutInsets.left, cutoutInsets.top, cutoutInsets.right, cutoutInsets.bottom);

            if (insets.isEmpty()) {
                return insets;
            }

            insets.set(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        } else if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            if (window == null) {
                return insets;
            }

            View decorView = window.getDecorView();
            if (decorView == null) {
                return insets;
            }

            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets == null) {
                return insets;
            }

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) {
                insets.set(
                        windowInsets.getSystemWindowInsetLeft(),
                        windowInsets.getSystemWindowInsetTop(),
                        windowInsets.getSystemWindowInsetRight(),
                        windowInsets.getSystemWindowInsetBottom()
                );
                return insets;
            }

            insets.set(
                    displayCutout.getSafeInsetLeft(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetBottom()
            );
        }

        return insets;
    }

    public static void clearStateCache() {
        stateCache.clear();
    }

    // 回收所有缓存的Bitmap
    public static void recycleBitmaps() {
        // After recycling, any drawable handed out earlier that wraps these bitmaps must no longer
        // be drawn.
        for (BitmapDrawable drawable : drawableCache.values()) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        drawableCache.clear();

        for (Bitmap bitmap : bitmapCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();

        for (BitmapDrawable drawable : scaledDrawableCache.values()) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        scaledDrawableCache.clear();

        for (Bitmap bitmap : scaledBitmapCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        scaledBitmapCache.clear();
    }

    // 释放字体缓存
    public static void releaseFonts() {
        if (fontCache != null) {
            // releaseAll is static, so fontCache serves only as a guard here.
            FontRegistry.releaseAll();
        }
    }

    public static BitmapDrawable getDrawable(Resources res, int id, String name) {
        return getScaledDrawable(res, id, name, 1);
    }

    public static BitmapDrawable getScaledDrawable(Resources res, int id, String name, int scale) {
        BitmapDrawable drawable = null;
        // "%4x" pads the hex id to at least four characters. For example, id 0x1f with name "btn"
        // gives "  1fbtn". The key ignores scale, so a cached bitmap is returned for any later
        // scale.
        String key = String.format("%4x%s", Integer.valueOf(id), name);
        Bitmap bitmap = scaledBitmapCache.get(key);

        // The suffix is added only if missing. getSizedBitmapDrawable always appends it.
        String fileName = name.endsWith(fileSuffix) ? name : name + fileSuffix;

        if (bitmap == null) {
            try {
                String filePath = secondaryPath == null ? "" : getUnpackDir(secondaryPath) + "/" + fileName;
                File file = new File(filePath);

                // An image absent from the secondary package, or with no secondary package set,
                // falls back to the primary package's unpack directory.
                if (!file.exists()) {
                    drawable = getBitmapDrawable(res, id, name);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    // The request is the image size scaled by target/ref. Example: a ref width of
                    // 800 with a target of 400 turns a 1200-wide image into a 600 request. With
                    // the defaults the ratio is 1.
                    int imgHeight = options.outHeight * drawableTargetHeight / drawableRefHeight;
                    int imgWidth = options.outWidth * drawableTargetWidth / drawableRefWidth;
                    // BitmapFactory rounds inSampleSize down to a power of two, so scale should be
                    // a power of two to take full effect.
                    options.inSampleSize = calculateSampleSize(options, imgWidth, imgHeight) * scale;
                    options.inJustDecodeBounds = false;

                    bitmap = BitmapFactory.decodeFile(filePath, options);

                    if (bitmap != null) {
                        scaledBitmapCache.put(key, bitmap);
                        drawable = new BitmapDrawable(res, bitmap);
                    }
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Exception ignored) {
            } catch (Throwable e) {
                throw new OutOfMemoryError(e.getMessage());
            }
        } else {
            // A cached bitmap gets a new wrapper each call. The drawable caches are only emptied
            // by recycleBitmaps, not filled here.
            drawable = new BitmapDrawable(res, bitmap);
        }

        return drawable;
    }

    public static BitmapDrawable getBitmapDrawable(Resources res, int id, String name) {
        return getSizedBitmapDrawable(res, id, name, 1);
    }

    public static BitmapDrawable getSizedBitmapDrawable(Resources res, int id, String name, int scale) {
        BitmapDrawable drawable = null;
        String key = String.format("%4x%s", Integer.valueOf(id), name);
        Bitmap bitmap = bitmapCache.get(key);
        String fileName = name + fileSuffix;

        if (bitmap == null) {
            try {
                String filePath = getUnpackDir(activePath) + "/" + fileName;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                int imgHeight = options.outHeight * bitmapTargetHeight / bitmapRefHeight;
                int imgWidth = options.outWidth * bitmapTargetWidth / bitmapRefWidth;
                options.inSampleSize = calculateSampleSize(options, imgWidth, imgHeight) * scale;
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(filePath, options);

                if (bitmap != null) {
                    Runtime runtime = Runtime.getRuntime();
                    long totalMem = runtime.totalMemory();
                    long freeMem = runtime.freeMemory();
                    long maxMem = runtime.maxMemory();
                    // Sizes are whole megabytes, truncated. Example: with 256 MB max and 100 MB
                    // used, 156 MB are available, so images below 31 MB are cached. A bitmap under
                    // 1 MB counts as 0, so it is cached whenever at least 5 MB are free. An
                    // uncached bitmap is still returned, but it is decoded again on the next call.
                    long usedMem = (totalMem - freeMem) / 1048576L;
                    long startingSpace = maxMem / 1048576L;
                    long availableMem = startingSpace - usedMem;
                    long imageSize = bitmap.getByteCount() / 1048576L;

                    // 仅当图片小于剩余内存的五分之一时才缓存
                    if (imageSize < availableMem / 5) {
                        bitmapCache.put(key, bitmap);
                    }

                    drawable = new BitmapDrawable(res, bitmap);
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Exception ignored) {
            } catch (Throwable e) {
                throw new OutOfMemoryError(e.getMessage());
            }
        } else {
            drawable = new BitmapDrawable(res, bitmap);
        }

        return drawable;
    }

    // 获取应用上下文
    public static Context getInstance() {
        return App.getAppContext();
    }

    // 根据类型获取项目名称列表
    public static List<String> getItemNames(long type) {
        List<String> primaryNames = null;
        List<String> secondaryNames = null;
        List<String> result = new ArrayList<String>();

        ResourcePackage primaryPkg = getPrimaryPackage();
        if (primaryPkg != null) {
            primaryNames = getPrimaryPackage().getNames(type);
        }

        ResourcePackage secondaryPkg = getSecondaryPackage();
        if (secondaryPkg != null) {
            secondaryNames = getSecondaryPackage().getNames(type);
        } else {
            // With no secondary package, manager and its session must exist.
            secondaryNames = manager.getSession().getNames(type);
        }

        if (primaryNames != null) {
            result.addAll(primaryNames);
        }

        if (secondaryNames != null) {
            result.addAll(secondaryNames);
        }

        return result;
    }
}
