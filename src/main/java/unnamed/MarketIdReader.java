/*
 * Reads the goapk.ini text bundled in a fixed market package and returns it in a two-slot array,
 * with slots filled according to how that package is installed. An installed package's assets are
 * read through a package context. For an updated preinstalled package, the copy listed under
 * updated-package in the system package list is read from its resources, or from the apk as a zip
 * when resources can't be loaded. Read failures are logged and give empty strings.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;

public class MarketIdReader {

    private Context context;

    public MarketIdReader(Context c) {
        this.context = c;
    }

    /**
     * Slot 0 takes the id of a preinstalled copy and slot 1 that of a user-installed or updated
     * copy. A slot with no such copy stays empty. If the package context can't be created, the
     * exception reaches the outer catch and any slot not yet assigned stays null, e.g. slot 1 in
     * the updated case.
     */
    public String[] readMarketIds() {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        String[] marketIds = new String[2];

        try {
            try {
                appInfo = pm.getApplicationInfo("com.goapk.market", PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                appInfo = null;
            }

            // The updated-system test must come before the system test, because an updated system
            // app also carries FLAG_SYSTEM and would otherwise land in the preinstalled branch.
            if (appInfo == null) { // 市场未安装
                marketIds[0] = "";
                marketIds[1] = "";

            } else if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                // 预装后又被更新过
                marketIds[0] = readCodePathAssets();
                marketIds[1] = readIniFromPackageContext();

            } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // 预装到手机里
                marketIds[0] = readIniFromPackageContext();
                marketIds[1] = "";

            } else {
                // 安装到手机
                marketIds[0] = "";
                marketIds[1] = readIniFromPackageContext();
            }

        } catch (Exception e) {
            Logger.e("获取ID出错!  " + e.toString());
        }
        return marketIds;
    }

    /**
     * 从codePath中的assets获取goapk.ini文件
     */
    private String readCodePathAssets() {
        String id = "";

        String codePath = findCodePath();
        // The check covers both outcomes of findCodePath: null when the matching entry has no
        // codePath attribute, and empty when no entry matches or parsing fails.
        if (codePath == null || codePath.equals("")) {
            // 无法获取安装包的路径
            return id;
        }

        try {
            // 根据路径加载apk的资源
            Resources remoteRes = HardwareInfo.loadApkResources(context, codePath);
            if (remoteRes != null) {
                // 如果成功获取了remoteRes, 这是首选的
                id = readIniFromAssets(remoteRes.getAssets());

            } else {
                // 获取remoteRes失败, 这是兜底的
                id = readIniFromZip(codePath);
            }

        } catch (Exception e) {
            Logger.d(e.toString());
        }
        return id;
    }

    /**
     * Scans the apk as a zip for entries whose name ends in goapk.ini and decodes their bytes as
     * UTF-8. If several match, each gets a fresh buffer, so the last one wins. A missing file, no
     * match or a read error leaves the result empty.
     */
    private String readIniFromZip(String path) {
        String id = "";
        File apkFile = new File(path);

        if (apkFile.exists()) {
            ZipInputStream zipInput = null;
            ByteArrayOutputStream baos = null;
            try {
                zipInput = new ZipInputStream(new FileInputStream(apkFile));
                ZipEntry entry = null;
                while ((entry = zipInput.getNextEntry()) != null) {
                    // 循环遍历找到我们需要的entry
                    if (entry.getName().endsWith("goapk.ini")) {
                        // 我们需要读取的entry
                        baos = new ByteArrayOutputStream();
                        byte[] b = new byte[1024];
                        int len = -1;
                        // ZipInputStream.read returns -1 at the end of the current entry rather
                        // than the whole archive, so only this entry's bytes are copied.
                        while ((len = zipInput.read(b)) != -1) {
                            baos.write(b, 0, len);
                        }
                    }
                }
                id = new String(baos.toByteArray(), "UTF-8");

            } catch (Exception e) {
                Logger.d(e.toString());
                id = "";

            } finally {
                try {
                    if (zipInput != null) {
                        zipInput.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }

                } catch (IOException e) {
                    Logger.d(e.toString());
                }
            }
        }

        return id;
    }

    /**
     * createPackageContext throws NameNotFoundException when the package is absent; this method
     * passes that exception to its caller instead of catching it.
     */
    private String readIniFromPackageContext() throws PackageManager.NameNotFoundException {
        String ini = "";
        Context packageContext = context.createPackageContext("com.goapk.market", Context.CONTEXT_IGNORE_SECURITY);

        if (packageContext != null) {
            ini = readIniFromAssets(packageContext.getAssets());
        }
        return ini;
    }

    /**
     * Copies the whole goapk.ini asset into memory in 1024-byte chunks and decodes it as UTF-8; a
     * missing asset or read error gives an empty string.
     */
    private String readIniFromAssets(AssetManager am) {
        InputStream input = null;
        ByteArrayOutputStream baos = null;
        String ini = "";

        try {
            input = am.open("goapk.ini");

            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int count = -1;
            while ((count = input.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            ini = new String(baos.toByteArray(), "UTF-8");

        } catch (IOException e) {
            Logger.d(e.toString());
            ini = "";

        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e1) {
                Logger.d(e1.toString());
            }
        }
        return ini;
    }

    /**
     * Walks the system package list with a pull parser and returns the codePath attribute of the
     * first updated-package tag named after the market package; any exception is logged and gives
     * an empty string.
     */
    private String findCodePath() {
        String path = "";
        // 通过解析packages.xml获取更新包的codePath
        File packagesFile = new File("/data/system/packages.xml");
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(packagesFile);

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:

                        if (parser.getName().equalsIgnoreCase("updated-package")) {
                            String name = parser.getAttributeValue(null, "name");
                            if ("com.goapk.market".equals(name)) {
                                path = parser.getAttributeValue(null, "codePath");
                                // Returning from inside the loop still runs the finally block, so
                                // the stream is closed on this path too.
                                return path;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.d(e.toString());
            path = "";

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.d(e.toString());
                }
            }
        }

        return path;
    }

}
