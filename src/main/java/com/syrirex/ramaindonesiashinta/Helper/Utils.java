package com.syrirex.ramaindonesiashinta.Helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers: device integrity checks, dates and list sizing.
 */
public class Utils {

    /**
     * True when the "allow mock locations" developer setting is on.
     */
    public static boolean isMockLocationEnabled(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return value != null && !value.equals("0");
    }

    /**
     * True when an installed non-system app other than this one requests the mock location
     * permission, i.e. a fake GPS app is present.
     */
    public static boolean areThereMockPermissionApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(context.getPackageName())
                    || packageInfo.requestedPermissions == null
                    || (packageInfo.applicationInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                continue;
            }
            for (String permission : packageInfo.requestedPermissions) {
                if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries to run command; true when it could be started (e.g. "su" on a rooted device).
     */
    public static boolean executeShellCommand(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * SHA-1 of the app's signing certificate as colon-separated upper-case hex, or "" when it
     * cannot be read.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }

            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509")
                    .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            byte[] digest = MessageDigest.getInstance("SHA1").digest(certificate.getEncoded());

            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    hex.append(':');
                }
                hex.append(String.format(Locale.US, "%02X", digest[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats a unix time stamp in seconds with pattern, in the device's time zone.
     */
    public static String formatDateFromUnixTimeStamp(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * Parses value with inPattern and formats it with outPattern; fallback is formatted instead
     * when value is null or does not parse.
     */
    public static String parseISO8601AndFormatIt(String value, Date fallback, String inPattern, String outPattern) {
        Date date = fallback;
        if (value != null) {
            try {
                date = new SimpleDateFormat(inPattern, Locale.US).parse(value);
            } catch (ParseException e) {
                date = fallback;
            }
        }
        return new SimpleDateFormat(outPattern, Locale.US).format(date);
    }

    /**
     * Sets the list view's height to the sum of its rows and dividers, so it can sit inside a
     * scrolling page without scrolling itself. False when it has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return false;
        }

        int totalItemsHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View item = listAdapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalItemsHeight += item.getMeasuredHeight();
        }

        int totalDividersHeight = listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalItemsHeight + totalDividersHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }
}
