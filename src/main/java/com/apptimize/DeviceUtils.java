/*
 * Static helpers that gather device and app facts and gate SDK behaviour on them. A table of 36
 * strings is built once in the class initializer, and the log messages, preference keys and
 * comparison values below index into it, so it must be filled before requiredCertParts or any
 * method runs. Persistent values go through SettingsStore: a random id created at most once under
 * an edit, a stored API key, and booleans read before and written after token validation.
 * Debuggable status and CPU ABI are computed on first use and then cached in static fields.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Fixed positions matter: every use below names a slot by index, so changing the order in
     * which stringsMake fills slots changes the meaning of each use.
     */
    private static final String[] strings;
    private final static String[] stringsMake()
    {
        String encString="";
        // Each loop pass XORs the current encoded text with a five-character key chosen by index
        // mod 5, interns the result and stores it in the slot after the previous one; the do-while
        // loop ends only when case 34 returns.
        final String[] strArray = new String[18+18];
        // Starting at -1 makes the first pass write slot 0, so 36 passes fill slots 0 to 35 in
        // order.
        int strArrayMarker = -1;
        do {
            final char[] enc = encString.toCharArray();
            final int encodedLength = enc.length;
            for (int i = 0; encodedLength > i; i++) {
                // The key index cycles per character, e.g. i = 7 gives j = 2, so that character is
                // XORed with '.', and i = 10 starts the cycle again at j = 0.
                int j = i % 5;
                enc[i] = (char) (enc[i] ^ (j == 0 ? '\u001a' : j == 1 ? '\u0016' : j == 2 ? '.' : j == 3 ? '\u0010' : '\u0012'));
            }
            final String intern = new String(enc).intern();
            switch (strArrayMarker)
            {
                case -1:
                    strArray[0]=intern;
                    encString="";
                    strArrayMarker=0;
                    continue;
                case 0:
                    strArray[1]=intern;
                    encString="";
                    strArrayMarker=1;
                    continue;
                case 1:
                    strArray[2]=intern;
                    encString="";
                    strArrayMarker=2;
                    continue;
                case 2:
                    strArray[3]=intern;
                    encString="";
                    strArrayMarker=3;
                    continue;
                case 3:
                    strArray[4]=intern;
                    encString="";
                    strArrayMarker=4;
                    continue;
                case 4:
                    strArray[5]=intern;
                    encString="";
                    strArrayMarker=5;
                    continue;
                case 5:
                    strArray[6]=intern;
                    encString="";
                    strArrayMarker=6;
                    continue;
                case 6:
                    strArray[7]=intern;
                    encString="";
                    strArrayMarker=7;
                    continue;
                case 7:
                    strArray[8]=intern;
                    encString="";
                    strArrayMarker=8;
                    continue;
                case 8:
                    strArray[9]=intern;
                    encString="";
                    strArrayMarker=9;
                    continue;
                case 9:
                    strArray[10]=intern;
                    encString="";
                    strArrayMarker=10;
                    continue;
                case 10:
                    strArray[11]=intern;
                    encString="";
                    strArrayMarker=11;
                    continue;
                case 11:
                    strArray[12]=intern;
                    encString="";
                    strArrayMarker=12;
                    continue;
                case 12:
                    strArray[13]=intern;
                    encString="";
                    strArrayMarker=13;
                    continue;
                case 13:
                    strArray[14]=intern;
                    encString="";
                    strArrayMarker=14;
                    continue;
                case 14:
                    strArray[15]=intern;
                    encString="";
                    strArrayMarker=15;
                    continue;
                case 15:
                    strArray[16]=intern;
                    encString="";
                    strArrayMarker=16;
                    continue;
                case 16:
                    strArray[17]=intern;
                    encString="";
                    strArrayMarker=17;
                    continue;
                case 17:
                    strArray[18]=intern;
                    encString="";
                    strArrayMarker=18;
                    continue;
                case 18:
                    strArray[19]=intern;
                    encString="";
                    strArrayMarker=19;
                    continue;
                case 19:
                    strArray[20]=intern;
                    encString="";
                    strArrayMarker=20;
                    continue;
                case 20:
                    strArray[21]=intern;
                    encString="";
                    strArrayMarker=21;
                    continue;
                case 21:
                    strArray[22]=intern;
                    encString="";
                    strArrayMarker=22;
                    continue;
                case 22:
                    strArray[23]=intern;
                    encString="";
                    strArrayMarker=23;
                    continue;
                case 23:
                    strArray[24]=intern;
                    encString="";
                    strArrayMarker=24;
                    continue;
                case 24:
                    strArray[25]=intern;
                    encString="";
                    strArrayMarker=25;
                    continue;
                case 25:
                    strArray[26]=intern;
                    encString="";
                    strArrayMarker=26;
                    continue;
                case 26:
                    strArray[27]=intern;
                    encString="";
                    strArrayMarker=27;
                    continue;
                case 27:
                    strArray[28]=intern;
                    encString="";
                    strArrayMarker=28;
                    continue;
                case 28:
                    strArray[29]=intern;
                    encString="";
                    strArrayMarker=29;
                    continue;
                case 29:
                    strArray[30]=intern;
                    encString="";
                    strArrayMarker=30;
                    continue;
                case 30:
                    strArray[31]=intern;
                    encString="";
                    strArrayMarker=31;
                    continue;
                case 31:
                    strArray[32]=intern;
                    encString="";
                    strArrayMarker=32;
                    continue;
                case 32:
                    strArray[33]=intern;
                    encString="";
                    strArrayMarker=33;
                    continue;
                case 33:
                    strArray[34]=intern;
                    encString="";
                    strArrayMarker=34;
                    continue;
                case 34:
                    strArray[35]=intern;
                    // The last slot is written here and the array returned; no case assigns a
                    // marker past 34.
                    return strArray;
            }
        }
        while (true);
}
    static
    {
        // Static initializers run in source order, so this block must stay above
        // requiredCertParts, which reads strings[33] to strings[35]; moved below it, class loading
        // would fail with a NullPointerException.
        strings = stringsMake();;
    }
    public final static String TAG = DeviceUtils.class.getSimpleName();

    /**
     * A signing certificate's subject must contain all three of these parts for checkDebuggable to
     * pass on a build without the debuggable flag.
     */
    private final static Set<String> requiredCertParts = new HashSet<String>( Arrays.asList( strings[34], strings[33], strings[35] ) );
    /**
     * Null until the first isDebuggable call; read and written only inside that synchronized
     * method, so the class lock guards it.
     */
    private static Boolean debuggableCache = null;
    /**
     * Set by the first getCpuAbi call and returned from then on; access is not synchronized.
     */
    private static String cpuAbiCache = null;

    /**
     * Returns the stored id, creating it if absent. The first read takes no edit; only on a miss
     * does ReferenceEdit run inside SettingsStore.edit, where it re-reads the key, so a value
     * stored in the meantime is returned instead of a new UUID.
     */
    public static String loadStoredValue( Context context, Environment cacheConfig )
    {
        context = context.getApplicationContext();
        AtomicReference<String> stringAtomicReference = new AtomicReference<>(null);

        String retString = SettingsStore.getInstance().getString(context, strings[13], null);
        stringAtomicReference.set(retString);
        // The reference is still null only on a miss, and after the edit it holds either the value
        // found then or the newly generated one.
        if (stringAtomicReference.get() == null) {
            SettingsStore.getInstance().edit(context, new ReferenceEdit(stringAtomicReference));
        }
        retString = stringAtomicReference.get();
        return retString;
    }

    /**
     * Returns null when storeString has never been called for this context's settings.
     */
    public static String getStoredString( final Context context )
    {
        return SettingsStore.getInstance().getString( context, strings[6], null );
    }

    public static void storeString( final Context context, final String apiKey )
    {
        SettingsStore.getInstance().putString( context, strings[6], apiKey );
    }

    /**
     * True only on the main thread; a thread without a Looper gets null from myLooper and so
     * false.
     */
    public static boolean isMainThread()
    {
        return ( Looper.getMainLooper() == Looper.myLooper() );
    }

    /**
     * The first caller computes the answer and later callers read the cached Boolean, so the
     * result is fixed for the life of the process even if context or cacheConfig differ on later
     * calls.
     */
    public static synchronized boolean isDebuggable( Context context, Environment cacheConfig )
    {
        if( debuggableCache == null )
        {
            debuggableCache = checkDebuggable( context, cacheConfig );
        }

        return debuggableCache;
    }

    /**
     * Passes when the application is flagged debuggable or when any signing certificate's subject
     * holds all requiredCertParts. A failed package lookup or certificate factory logs an error
     * and returns false, while a certificate that fails to parse is logged as a warning and the
     * next signature is tried.
     */
    private static boolean checkDebuggable( final Context context, Environment cacheConfig )
    {
        // Always allow debug builds to run
        if( ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 )
        {
            return true;
        }

        // Allow all packages signed with a certificate whose subject contains the
        // required parts to run, regardless of debuggable flag
        PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_SIGNATURES );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.error( TAG, strings[26], e );
            return false;
        }

        CertificateFactory certFactory;
        try
        {
            certFactory = CertificateFactory.getInstance( strings[27] );
        }
        catch ( CertificateException e )
        {
            Logger.error( TAG, strings[25], e );
            return false;
        }

        // Signatures are tried in order, and the first one whose subject matches ends the loop
        // with true.
        for( Signature sig : packageInfo.signatures )
        {
            try
            {
                X509Certificate x509Certificate = (X509Certificate)certFactory.generateCertificate( new ByteArrayInputStream( sig.toByteArray() ) );
                Set<String> certParts = new HashSet<String>( Arrays.asList( x509Certificate.getSubjectX500Principal().getName().split( "" ) ) );
                if( certParts.containsAll( requiredCertParts ) )
                {
                    return true;
                }

                // If the package is debuggable, report the certificate
                if( ( packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 && cacheConfig != null )
                {
                    CertificateInfoMap certMap = new CertificateInfoMap( x509Certificate );
                    cacheConfig.getErrorReporter().report( ErrorCode.DEBUG_CERTIFICATE, certMap );
                }
            }
            catch ( CertificateException e )
            {
                Logger.warn( TAG, DeviceUtils.strings[28], e );
            }
        }

        // Reached when no signature matched or none could be parsed.
        return false;
    }

    /**
     * Builds a flat JSON object of five fields: two fixed table strings, the OS release, the
     * isLegacy flag and the app version name.
     */
    public static JSONObject buildDeviceInfo( final Context context, boolean isLegacy )
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put( strings[22], strings[24] );
            obj.put( strings[20], strings[19] );
            obj.put( strings[21], Build.VERSION.RELEASE );
            obj.put( strings[18], isLegacy );
            obj.put( strings[23], getAppVersion( context ) );
        }
        catch ( JSONException e )
        {
            // rethrowUnchecked always throws the JSONException itself; the throw keyword only
            // tells the compiler that this path ends here.
            throw rethrowUnchecked( e );
        }
        return obj;
    }

    /**
     * Uses the device name from the options when one is set; otherwise joins the model and the
     * first six characters of apiKey, e.g. model "Pixel" and key "abcdef123" give "Pixel abcdef".
     * A key shorter than six characters throws StringIndexOutOfBoundsException.
     */
    public static String resolveDeviceName( final ApptimizeOptions options, final String apiKey )
    {
        if( options.getDeviceName() != null )
        {
            return options.getDeviceName();
        }

        return Build.MODEL + " " + apiKey.substring( 0, 6 );
    }

    public static String getCpuAbi()
    {
        if( cpuAbiCache != null )
        {
            return cpuAbiCache;
        }

        // Below Lollipop only the deprecated single CPU_ABI field is read; from Lollipop on, the
        // first entry of SUPPORTED_ABIS, the preferred ABI, is used.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            //noinspection deprecation
            cpuAbiCache = Build.CPU_ABI;
        }
        else
        {
            cpuAbiCache = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbiCache;
    }

    /**
     * Three checks in order: the ABI must start with strings[7], must not equal strings[8]
     * exactly, and must not be excluded by isExcludedAbi.
     */
    public static boolean isSupportedArch()
    {
        String cpuAbi = getCpuAbi();
        if( !cpuAbi.startsWith( strings[7] ) )
        {
            return false;
        }

        if ( cpuAbi.equals( strings[8] ) )
        {
            return false;
        }

        return !isExcludedAbi();
    }

    public static boolean isExcludedAbi()
    {
        String cpuAbi = getCpuAbi();
        // Excluded on an exact match with strings[3] or on any ABI with the prefix strings[2].
        return (cpuAbi.equals( strings[3] ) || cpuAbi.startsWith( strings[2] ) );
    }

    public static boolean hasAbiSuffix()
    {
        String cpuAbi = getCpuAbi();
        // Suffix test on the cached ABI, so the answer is fixed once getCpuAbi has run.
        return (cpuAbi.endsWith( strings[4]));
    }

    public static boolean isSpecificAbi()
    {
        String cpuAbi = getCpuAbi();
        // Exact match only; an ABI that merely starts with strings[29] gives false.
        return (cpuAbi.equals( strings[29]));
    }

    /**
     * The holder starts with an empty value, which is returned as is below Ice Cream Sandwich;
     * from that level on, TokenReader receives the holder and its return value is passed back.
     */
    public static StringHolder createConfig( Context context )
    {
        StringHolder stringHolder = new StringHolder();
        StringHolder.setValue( stringHolder, "" );

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
            return stringHolder;
        }
        else
        {
            return TokenReader.read( context, stringHolder );
        }
    }

    /**
     * Returns true at once when the stored boolean strings[17] is set. Otherwise the token must
     * have at least 12 characters and the API key must end with its first 12, e.g. key
     * "xyzABCDEFGHIJKL" matches a token starting "ABCDEFGHIJKL". The check then runs on the worker
     * executor while this thread blocks, and success stores strings[15] before returning true.
     */
    public static boolean verifyApiKey( Context context, String apiKey, StringHolder blobStringHolder,
                                              ConfigDownloader configDownloader, Environment cacheConfig )
    {
        if( SettingsStore.getInstance().getBoolean( context, strings[17], false ))
        {
            Logger.debug( TAG, strings[14]);
            return true;
        }

        final String decodedToken = StringHolder.getValue( blobStringHolder );
        if( decodedToken.length() >= 12 && apiKey.endsWith( decodedToken.substring( 0, 12 ) ))
        {
            AtomicBoolean result = new AtomicBoolean( false );
            // The task writes its verdict into result, and f.get() below orders that write before
            // the read at the if statement.
            Future f = TaskExecutors.worker.submit( new TokenValidationTask( decodedToken, configDownloader, context, cacheConfig, result ) );
            try
            {
                f.get();
            }
            catch ( InterruptedException e )
            {
                // The interrupt status is restored before wrapping, so code further up the stack
                // can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new RuntimeException( e );
            }
            catch ( ExecutionException e )
            {
                throw new RuntimeException( e );
            }
            if( result.get() )
            {
                SettingsStore.getInstance().putBoolean( context, strings[15], true );
                return true;
            }
            else
            {
                Logger.verbose( TAG, strings[16] );
            }
        }
        return false;
    }

    /**
     * Compares the app's declared default process name with the name of the running process. It
     * gives false on a failed lookup and also when getCurrentProcessName returns "" because no
     * entry matched.
     */
    public static boolean isMainProcess( Context context )
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            String currentProcessName = getCurrentProcessName( context );
            return packageInfo.applicationInfo.processName.equals( currentProcessName );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.unexpected( TAG, strings[5]);
            return false;
        }
    }

    /**
     * True as soon as one declared activity has a process name other than the app's default; no
     * activities gives false, and a failed lookup gives true.
     */
    public static boolean hasActivityInOtherProcess( Context context )
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
            if( packageInfo.activities == null )
            {
                return false;
            }
            for( ActivityInfo activityInfo : packageInfo.activities )
            {
                if( !activityInfo.processName.equals( packageInfo.applicationInfo.processName ) )
                {
                    return true;
                }
            }
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.unexpected( TAG, strings[12]);
            return true;
        }
        return false;
    }

    /**
     * Looks for this process's pid in the running app processes and returns that entry's name.
     * Both a null list and no matching pid give "", so name comparisons by callers fail instead of
     * throwing.
     */
    public static String getCurrentProcessName( Context context )
    {
        // Get current process' PID
        int currentPid = android.os.Process.myPid();

        // Get the running processes
        ActivityManager manager = (ActivityManager) context.getSystemService( strings[31] );
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();


        if( runningAppProcesses == null )
        {
            Logger.info( TAG, strings[32]);
            return "";
        }

        for( ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses )
        {
            // Retrieve current process
            if( processInfo.pid == currentPid )
            {
                return processInfo.processName;
            }
        }

        Logger.info( TAG, strings[30]);
        return "";
    }

    /**
     * Finds the declared service with exactly this class name and returns its process name; ""
     * comes back when the package has no services, no name matches, or the lookup fails.
     */
    public static String getServiceProcessName( Context context, String serviceClassName )
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_SERVICES );
            if( packageInfo != null && packageInfo.services != null )
            {
                for( ServiceInfo serviceInfo : packageInfo.services )
                {
                    if( serviceInfo.name != null && serviceInfo.name.equals( serviceClassName ) )
                    {
                        return serviceInfo.processName;
                    }
                }
            }
            Logger.info( TAG, strings[11] + serviceClassName + strings[9]);
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.unexpected( TAG, strings[10]);
        }
        return "";
    }

    /**
     * Reads versionName from this package's info; if the package cannot be found it logs the error
     * and returns the fallback strings[1].
     */
    public static String getAppVersion( final Context context )
    {
        String appVersion;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            appVersion = packageInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.error( TAG, strings[0], e );
            appVersion = strings[1];
        }

        return appVersion;
    }

    /**
     * Only a lowercase first letter is changed, e.g. manufacturer "samsung" and model "SM-G" give
     * "Samsung SM-G"; an empty manufacturer would throw at charAt(0).
     */
    public static String getDeviceDescription()
    {
        // Capitalize the first letter in the manufacturer name
        String manufacturer = android.os.Build.MANUFACTURER;
        char c = manufacturer.charAt( 0 );
        if( Character.isLowerCase( c ))
        {
            manufacturer = Character.toUpperCase( c ) + manufacturer.substring( 1 );
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion()
    {
        return Integer.toString( android.os.Build.VERSION.SDK_INT );
    }

    public final static boolean isExplicitlyEnabled( final Activity activity )
    {
        // A null activity gives false, and the annotation is looked up on the activity's runtime
        // class.
        return activity != null && activity.getClass().isAnnotationPresent( ApptimizeExplicitlyEnabled.class );
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
    {
        // Because T is erased, this cast is unchecked and the original exception is thrown
        // unchanged; the method never returns normally.
        throw (T) thrown;
    }

    // Creates the stored id (loadStoredValue) unless another process stored it first
    static final class ReferenceEdit implements SettingsEditor
    {
        /**
         * Shared with loadStoredValue, which reads this reference after SettingsStore.edit
         * returns.
         */
        final AtomicReference<String> ref;

        ReferenceEdit( AtomicReference<String> ref )
        {
            this.ref = ref;
        }

        @Override
        public void apply( SharedPreferences preferences, SharedPreferences.Editor editor )
        {
            // Re-reading inside the edit keeps an id stored after loadStoredValue's first read;
            // only a key that is still missing gets a new UUID.
            String value = preferences.getString( strings[13], null );
            if( value == null )
            {
                value = UUID.randomUUID().toString();
                editor.putString( strings[13], value );
            }
            ref.set( value );
        }
    }
}
