/*
 * Detects and drives the separate apps behind Calendar, DocumentScanner, LectureVideos,
 * LectureRecordings, LecturePresentations and PDFView by aiming Intents at fixed component names.
 * Each nested class keeps its own package, component and action strings. Its isAvailable-style
 * methods ask PackageManager whether that component resolves. Its canX methods compare the
 * installed app's versionCode with a per-feature minimum. The remaining methods start activities
 * or services, or bind a service, and absorb failures so that callers get false, no effect or a
 * BindService value instead of an exception. Nothing is shared between calls except these
 * constants.
 */
package com.cydario.lecturenotestrial;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;

/**
 * A plain holder of static nested helpers; no method needs an instance, and none keeps state
 * between calls.
 */
public class Extensions {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    public static class Calendar {

        /**
         * Written as "package/class" because ComponentName.unflattenFromString splits on the
         * slash. isAvailable accepts this component or the trial one below.
         */
        private static final String COMPONENT_CALENDAR =
                "com.cydario.calendar/com.cydario.calendar.Calendar";
        private static final String COMPONENT_CALENDARTRIAL =
                "com.cydario.calendartrial/com.cydario.calendartrial.Calendar";

        /**
         * Only asks whether a launchable activity exists; nothing is started. The ||
         * short-circuits, so the second lookup runs only when the first component does not
         * resolve.
         */
        public static boolean isAvailable(Context context) {
            final PackageManager packageManager = context.getPackageManager();

            Intent intent1 = new Intent(Intent.ACTION_MAIN);
            intent1.setComponent(ComponentName.unflattenFromString(COMPONENT_CALENDAR));
            intent1.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.setComponent(ComponentName.unflattenFromString(COMPONENT_CALENDARTRIAL));
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);

            return packageManager.resolveActivity(intent1, PackageManager.MATCH_DEFAULT_ONLY)
                    != null ||
                    packageManager.resolveActivity(intent2, PackageManager.MATCH_DEFAULT_ONLY) !=
                    null;
        }

    }

    public static class DocumentScanner {

        private static final String COMPONENT_DOCUMENTSCANNER =
                "com.cydario.documentscanner/com.cydario.documentscanner.DocumentScanner";

        /**
         * Uses the same explicit-component MAIN/LAUNCHER lookup as Calendar.isAvailable, but for a
         * single component, and launches nothing.
         */
        public static boolean isAvailable(Context context) {
            final PackageManager packageManager = context.getPackageManager();

            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_DOCUMENTSCANNER));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        /**
         * Returns true as soon as one back-facing camera is found. It uses camera2 on LOLLIPOP and
         * later and the older Camera API below that. A failure while reading one camera ends the
         * scan with false, even if later cameras were not yet checked. A failure outside the
         * loops, such as getting the camera service, also yields false.
         */
        public static boolean hasRearCamera(Context context) {
            boolean hasCamera;
            try {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    CameraManager cameraManager =
                            (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameras[] = cameraManager.getCameraIdList();
                    // Treats a null id list the same as having no cameras.
                    if (cameras == null) {
                        return false;
                    }
                    hasCamera = false;
                    // The !hasCamera test stops the loop at the first match. For example, with ids
                    // {"0","1"} where "0" faces back, only one iteration runs and the result is
                    // true.
                    for (int i=0; !hasCamera && i<cameras.length; i++) {
                        try {

                            CameraCharacteristics characteristics =
                                    cameraManager.getCameraCharacteristics(cameras[i]);
                            // LENS_FACING comes back as an Integer, and comparing it to an int
                            // unboxes it. A null value therefore throws, and the catch below turns
                            // that into false.
                            hasCamera =
                                    characteristics.get(CameraCharacteristics.LENS_FACING)
                                            == CameraCharacteristics.LENS_FACING_BACK;
                        } catch (Exception | Error exception) {
                            // Clears any earlier result and breaks out, so one unreadable camera
                            // makes the whole answer false.
                            hasCamera = false;
                            break;
                        }
                    }
                }
                else {
                    // Camera indices run from 0 to numberOfCameras-1. With zero cameras the loop
                    // never runs and the result stays false.
                    int numberOfCameras = Camera.getNumberOfCameras();
                    hasCamera = false;
                    for (int i=0; !hasCamera && i<numberOfCameras; i++) {
                        try {
                            // A fresh CameraInfo is filled in by getCameraInfo for each index;
                            // only its facing field is read.
                            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                            Camera.getCameraInfo(i, cameraInfo);
                            hasCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
                        } catch (Exception | Error exception) {
                            hasCamera = false;
                            break;
                        }
                    }
                }
            } catch (Exception | Error error) {
                // Catches Error as well as Exception, so even a missing class or a failing native
                // call reports "no rear camera" instead of propagating.
                hasCamera = false;
            }
            return hasCamera;
        }

    }

    public static class LectureVideos {

        /**
         * The package name is used, rather than a component, for permission checks, the settings
         * URI and versionCode lookups.
         */
        private static final String PACKAGE_LECTUREVIDEOS =
                "com.cydario.lecturevideos";
        /**
         * isAvailable and bindService both build their intent from this component plus the action
         * below, so a change here affects both.
         */
        private static final String COMPONENT_LECTUREVIDEOS_RECORD_VIDEO =
                "com.cydario.lecturevideos/com.cydario.lecturevideos.RecordVideoService";
        private static final String ACTION_LECTUREVIDEOS_RECORD_VIDEO =
                "com.cydario.lecturevideos.action.RECORD_VIDEO";

        private static final String COMPONENT_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO =
                "com.cydario.lecturevideos/com.cydario.lecturevideos.MultiplexVideoAudioActivity";
        private static final String ACTION_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO =
                "com.cydario.lecturevideos.action.MULTIPLEX_VIDEO_AUDIO";

        /**
         * The standby entry point is an activity, not a service, so standby resolves and starts it
         * as an activity.
         */
        private static final String COMPONENT_LECTUREVIDEOS_STANDBY =
                "com.cydario.lecturevideos/com.cydario.lecturevideos.LectureVideosStandby";
        private static final String ACTION_LECTUREVIDEOS_STANDBY =
                "com.cydario.lecturevideos.action.STANDBY";

        /**
         * Combined with a package name by Uri.fromParts, this gives "package:<name>", the data
         * form that ACTION_APPLICATION_DETAILS_SETTINGS expects.
         */
        private static final String SCHEME_PACKAGE =
                "package";

        /**
         * Returns false below JELLY_BEAN without looking anything up. Otherwise it reports whether
         * the recording service resolves.
         */
        public static boolean isAvailable(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return false;
            }
            Intent intent = new Intent(ACTION_LECTUREVIDEOS_RECORD_VIDEO);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTUREVIDEOS_RECORD_VIDEO));
            return context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        /**
         * Requires JELLY_BEAN_MR2 or later. setDataAndType(null, "video/mp4") sets only a MIME
         * type, so the lookup asks for an activity that takes mp4 video with no data URI.
         */
        public static boolean isMultiplexAvailable(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false;
            }
            final PackageManager packageManager = context.getPackageManager();

            final Intent intent = new Intent(ACTION_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO);
            intent.setComponent(ComponentName.
                    unflattenFromString(COMPONENT_LECTUREVIDEOS_MULTIPLEX_VIDEO_AUDIO));
            intent.setDataAndType(null, "video/mp4");
            return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        /**
         * Checks whether the other package, not this app, holds RECORD_AUDIO. Below API 23 it
         * returns true without asking, since runtime grants begin at 23. If the check throws, the
         * default of true is kept.
         */
        public static boolean hasRecordAudioPermission(Context context) {
            boolean result = true;
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    result = context.getPackageManager().
                            checkPermission(Manifest.permission.RECORD_AUDIO, PACKAGE_LECTUREVIDEOS) ==
                            PackageManager.PERMISSION_GRANTED;
                } catch (Exception | Error error) {
                    // Ignore failures
                }
            }
            return result;
        }

        /**
         * Opens the system app-details screen for the video package so the user can change its
         * permissions. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
         * Activity. Below API 23 it does nothing.
         */
        public static void detailsSettings(Context context) {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent =
                        new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts(SCHEME_PACKAGE, PACKAGE_LECTUREVIDEOS, null);
                intent.setData(uri);
                try {
                    context.startActivity(intent);
                } catch (Exception | Error error) {
                    // Ignore failures
                }
            }
        }

        /**
         * This is the minimum installed versionCode of the video package for canHandleContentUri
         * to return true.
         */
        private static final int VERSION_LECTUREVIDEOS_CAN_HANDLE_CONTENT_URI = 23;

        /**
         * Returns true only when the installed versionCode is 23 or higher; for example, 22 gives
         * false and 23 gives true. If the package is not installed, getPackageInfo throws, and
         * that is caught, so the result is false.
         */
        public static boolean canHandleContentUri(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(PACKAGE_LECTUREVIDEOS, 0);
                if (packageInfo.versionCode >= VERSION_LECTUREVIDEOS_CAN_HANDLE_CONTENT_URI) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * This is the minimum versionCode for canSendStatus.
         */
        private static final int VERSION_LECTUREVIDEOS_CAN_SEND_STATUS = 26;

        /**
         * Uses the same versionCode test as canHandleContentUri, with a threshold of 26. A missing
         * package or any failure gives false.
         */
        public static boolean canSendStatus(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_LECTUREVIDEOS, 0);
                if (packageInfo.versionCode >= VERSION_LECTUREVIDEOS_CAN_SEND_STATUS) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * This is the minimum versionCode for canStandby.
         */
        private static final int VERSION_LECTUREVIDEOS_CAN_STANDBY = 27;

        /**
         * Uses the same versionCode test with a threshold of 27, so any version that passes here
         * also passes canSendStatus and canHandleContentUri.
         */
        public static boolean canStandby(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_LECTUREVIDEOS, 0);
                if (packageInfo.versionCode >= VERSION_LECTUREVIDEOS_CAN_STANDBY) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * Starts the standby activity only if it resolves, so an absent or older app is silently
         * skipped. Below JELLY_BEAN it returns at once, and a failure to start is ignored.
         */
        public static void standby(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return;
            }
            Intent intent = new Intent(ACTION_LECTUREVIDEOS_STANDBY);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTUREVIDEOS_STANDBY));
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception | Error error) {
                    // Ignore failures
                }
            }
        }

        /**
         * Returns NotAvailable when the API level is below JELLY_BEAN or the service does not
         * resolve; in both cases no bind is attempted. It returns Successful when bindService
         * returns true, Unclear when it returns false, and Failed when it throws. After Successful
         * the connection stays registered, so the caller must unbind it later.
         */
        public static BindService bindService(Context context, ServiceConnection conn) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return BindService.NotAvailable;
            }
            final Intent intent = new Intent(ACTION_LECTUREVIDEOS_RECORD_VIDEO);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTUREVIDEOS_RECORD_VIDEO));
            if (context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                return BindService.NotAvailable;
            }
            try {
                // BIND_AUTO_CREATE creates the service if it is not already running, so the bind
                // does not depend on the service having been started first.
                if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                    return BindService.Successful;
                }
                else {
                    return BindService.Unclear;
                }
            } catch (Exception exception) {
                return BindService.Failed;
            } catch (Error error) {
                return BindService.Failed;
            }
        }

    }

    public static class LectureRecordings {

        /**
         * As with LectureVideos, the package name is used for permission checks, the settings URI
         * and versionCode lookups.
         */
        private static final String PACKAGE_LECTURERECORDINGS =
                "com.cydario.lecturerecordings";
        private static final String COMPONENT_LECTURERECORDINGS_RECORD_AUDIO =
                "com.cydario.lecturerecordings/com.cydario.lecturerecordings.RecordAudioService";
        private static final String ACTION_LECTURERECORDINGS_RECORD_AUDIO =
                "com.cydario.lecturerecordings.action.RECORD_AUDIO";
        /**
         * This is the boolean extra key that startRecording always sets from its highquality
         * argument.
         */
        private static final String EXTRA_LECTURERECORDINGS_RECORD_AUDIO_HIGHQUALITY =
                "HIGHQUALITY";

        private static final String COMPONENT_LECTURERECORDINGS_REPLAY_AUDIO =
                "com.cydario.lecturerecordings/com.cydario.lecturerecordings.ReplayAudioService";
        private static final String ACTION_LECTURERECORDINGS_REPLAY_AUDIO =
                "com.cydario.lecturerecordings.action.REPLAY_AUDIO";
        /**
         * This is the boolean extra key that attention sets to true. stopRecording sends the same
         * action without it.
         */
        private static final String EXTRA_LECTURERECORDINGS_REPLAY_ATTENTION =
                "ATTENTION";

        private static final String COMPONENT_LECTURERECORDINGS_STANDBY =
                "com.cydario.lecturerecordings/com.cydario.lecturerecordings.LectureRecordingsStandby";
        private static final String ACTION_LECTURERECORDINGS_STANDBY =
                "com.cydario.lecturerecordings.action.STANDBY";

        private static final String SCHEME_PACKAGE =
                "package";

        /**
         * Unlike the other isAvailable methods, this one has no API-level gate. The audio/3gp type
         * with null data must match for the recording service to resolve.
         */
        public static boolean isAvailable(Context context) {
            final PackageManager packageManager = context.getPackageManager();

            final Intent intent = new Intent(ACTION_LECTURERECORDINGS_RECORD_AUDIO);
            intent.setComponent(ComponentName.
                    unflattenFromString(COMPONENT_LECTURERECORDINGS_RECORD_AUDIO));
            intent.setDataAndType(null, "audio/3gp");
            return packageManager.resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        /**
         * Gives the same answer as the LectureVideos version, but for the recordings package. It
         * defaults to true below API 23 or if the check throws.
         */
        public static boolean hasRecordAudioPermission(Context context) {
            boolean result = true;
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    result = context.getPackageManager().
                            checkPermission(Manifest.permission.RECORD_AUDIO, PACKAGE_LECTURERECORDINGS) ==
                            PackageManager.PERMISSION_GRANTED;
                } catch (Exception | Error error) {
                    // Ignore failures
                }
            }
            return result;
        }

        /**
         * Opens the system app-details screen for the recordings package. Below API 23 it does
         * nothing, and a failure to start is ignored.
         */
        public static void detailsSettings(Context context) {
            if (Build.VERSION.SDK_INT >= 23) {
                final Intent intent =
                        new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts(SCHEME_PACKAGE, PACKAGE_LECTURERECORDINGS, null);
                intent.setData(uri);
                try {
                    context.startActivity(intent);
                } catch (Exception | Error error) {
                    // Ignore failures
                }
            }
        }

        /**
         * This is the minimum versionCode of the recordings package for canHandleContentUri.
         */
        private static final int VERSION_LECTURERECORDINGS_CAN_HANDLE_CONTENT_URI = 33;

        /**
         * Returns true when the installed versionCode is 33 or higher. If the package is missing
         * or the lookup fails, it returns false.
         */
        public static boolean canHandleContentUri(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(PACKAGE_LECTURERECORDINGS, 0);
                if (packageInfo.versionCode >= VERSION_LECTURERECORDINGS_CAN_HANDLE_CONTENT_URI) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * This is the minimum versionCode for canSendStatus.
         */
        private static final int VERSION_LECTURERECORDINGS_CAN_SEND_STATUS = 43;

        /**
         * Uses the same versionCode test, with a threshold of 43.
         */
        public static boolean canSendStatus(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(PACKAGE_LECTURERECORDINGS, 0);
                if (packageInfo.versionCode >= VERSION_LECTURERECORDINGS_CAN_SEND_STATUS) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * This is the minimum versionCode for canStandby, the highest of the three thresholds
         * here.
         */
        private static final int VERSION_LECTURERECORDINGS_CAN_STANDBY = 46;

        /**
         * Uses the same versionCode test, with a threshold of 46.
         */
        public static boolean canStandby(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(PACKAGE_LECTURERECORDINGS, 0);
                if (packageInfo.versionCode >= VERSION_LECTURERECORDINGS_CAN_STANDBY) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * Unlike the other standby methods, this one has no API-level check. It starts the
         * activity only if it resolves and ignores a failure to start.
         */
        public static void standby(Context context) {
            Intent intent = new Intent(ACTION_LECTURERECORDINGS_STANDBY);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTURERECORDINGS_STANDBY));
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception | Error error) {
                    // Ignore failures
                }
            }
        }

        /**
         * Sends the replay action with ATTENTION=true to the replay service. startService returns
         * the started component or null, so success means a non-null result. Any exception also
         * gives false.
         */
        public static boolean attention(Context context) {
            Intent intent = new Intent(ACTION_LECTURERECORDINGS_REPLAY_AUDIO);
            intent.setComponent(ComponentName.
                    unflattenFromString(COMPONENT_LECTURERECORDINGS_REPLAY_AUDIO));
            // Sets the audio/3gp type without data so the intent carries the same type as the
            // other recording intents.
            intent.setDataAndType(null, "audio/3gp");
            intent.putExtra(EXTRA_LECTURERECORDINGS_REPLAY_ATTENTION, true);
            boolean success;
            try {
                success = context.startService(intent) != null;
            } catch (Exception | Error error) {
                success = false;
            }
            return success;
        }

        /**
         * Starts the recording service with uri as the intent data and audio/3gp as the type. The
         * result is false if startService returns null or throws, and no availability check is
         * made first.
         */
        public static boolean startRecording(
                Context context, Uri uri, boolean global, boolean highquality) {
            Intent intent = new Intent(ACTION_LECTURERECORDINGS_RECORD_AUDIO);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTURERECORDINGS_RECORD_AUDIO));
            intent.setDataAndType(uri, "audio/3gp");
            if (global) {
                // When global is true, read and write URI permission flags are added so the
                // recording service can be granted access to uri through this intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Always sent, so the service gets an explicit false rather than a missing extra.
            intent.putExtra(EXTRA_LECTURERECORDINGS_RECORD_AUDIO_HIGHQUALITY, highquality);
            boolean success;
            try {
                success = context.startService(intent) != null;
            } catch (Exception | Error error) {
                success = false;
            }
            return success;
        }

        /**
         * Sends the same replay action and type as attention, but without the ATTENTION extra. The
         * replay service therefore tells the two requests apart by that extra alone. Success
         * follows the same startService rule.
         */
        public static boolean stopRecording(Context context) {
            Intent intent = new Intent(ACTION_LECTURERECORDINGS_REPLAY_AUDIO);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTURERECORDINGS_REPLAY_AUDIO));
            intent.setDataAndType(null, "audio/3gp");
            boolean success;
            try {
                success = context.startService(intent) != null;
            } catch (Exception | Error error) {
                success = false;
            }
            return success;
        }

    }

    public static class LecturePresentations {

        /**
         * This package name is used only for the versionCode lookups in canSendStatus and
         * canStandby.
         */
        private static final String PACKAGE_LECTUREPRESENTATIONS =
                "com.cydario.lecturepresentations";
        private static final String COMPONENT_LECTUREPRESENTATIONS_SHOW_PRESENTATION =
                "com.cydario.lecturepresentations/com.cydario.lecturepresentations.PresentationService";
        private static final String ACTION_LECTUREPRESENTATIONS_SHOW_PRESENTATION =
                "com.cydario.lecturepresentations.action.SHOW_PRESENTATION";

        private static final String COMPONENT_LECTUREPRESENTATIONS_STANDBY =
                "com.cydario.lecturepresentations/com.cydario.lecturepresentations.LecturePresentationsStandby";
        private static final String ACTION_LECTUREPRESENTATIONS_STANDBY =
                "com.cydario.lecturepresentations.action.STANDBY";

        /**
         * Returns false below JELLY_BEAN_MR1. Otherwise it reports whether the presentation
         * service resolves.
         */
        public static boolean isAvailable(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return false;
            }
            Intent intent = new Intent(ACTION_LECTUREPRESENTATIONS_SHOW_PRESENTATION);
            intent.setComponent(ComponentName.
                    unflattenFromString(COMPONENT_LECTUREPRESENTATIONS_SHOW_PRESENTATION));
            return context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        /**
         * This is the minimum versionCode of the presentations package for canSendStatus.
         */
        private static final int VERSION_LECTUREPRESENTATIONS_CAN_SEND_STATUS = 9;

        /**
         * Returns true when the installed versionCode is 9 or higher. If the package is missing or
         * the lookup fails, it returns false.
         */
        public static boolean canSendStatus(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(PACKAGE_LECTUREPRESENTATIONS, 0);
                if (packageInfo.versionCode >= VERSION_LECTUREPRESENTATIONS_CAN_SEND_STATUS) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * This is the minimum versionCode for canStandby, one above the canSendStatus threshold.
         */
        private static final int VERSION_LECTUREPRESENTATIONS_CAN_STANDBY = 10;

        /**
         * Uses the same versionCode test, with a threshold of 10.
         */
        public static boolean canStandby(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(PACKAGE_LECTUREPRESENTATIONS, 0);
                if (packageInfo.versionCode >= VERSION_LECTUREPRESENTATIONS_CAN_STANDBY) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * Does nothing below JELLY_BEAN_MR1, matching isAvailable. Otherwise it starts the standby
         * activity only if it resolves, and ignores a failure to start.
         */
        public static void standby(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return;
            }
            Intent intent = new Intent(ACTION_LECTUREPRESENTATIONS_STANDBY);
            intent.setComponent(ComponentName.unflattenFromString(COMPONENT_LECTUREPRESENTATIONS_STANDBY));
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception | Error error) {
                    // Ignore failures
                }
            }
        }

        /**
         * Follows the same rules as LectureVideos.bindService, but requires JELLY_BEAN_MR1 and
         * binds the presentation service. After Successful, the caller owns conn and must unbind
         * it.
         */
        public static BindService bindService(Context context, ServiceConnection conn) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return BindService.NotAvailable;
            }
            final Intent intent = new Intent(ACTION_LECTUREPRESENTATIONS_SHOW_PRESENTATION);
            intent.setComponent(ComponentName.
                    unflattenFromString(COMPONENT_LECTUREPRESENTATIONS_SHOW_PRESENTATION));
            if (context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                return BindService.NotAvailable;
            }
            try {
                if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                    return BindService.Successful;
                }
                else {
                    return BindService.Unclear;
                }
            } catch (Exception exception) {
                return BindService.Failed;
            } catch (Error error) {
                return BindService.Failed;
            }
        }

    }

    /**
     * Outcome of a bind attempt. NotAvailable means nothing was tried. Successful means
     * bindService returned true, Unclear means it returned false, and Failed means it threw.
     */
    public enum BindService { NotAvailable, Successful, Failed, Unclear }

    public static class PDFView {

        /**
         * This package name is used only by canHandleContentUri.
         */
        private static final String PACKAGE_PDFVIEW =
                "com.cydario.pdfview";

        /**
         * The page-count entry point is an activity, so isAvailable looks it up with
         * resolveActivity.
         */
        private static final String COMPONENT_PDFVIEW_COUNT_PAGES =
                "com.cydario.pdfview/com.cydario.pdfview.PDFViewActivity";
        private static final String ACTION_PDFVIEW_COUNT_PAGES =
                "com.cydario.pdfview.action.COUNT_PAGES";

        /**
         * Ashmem page rendering goes through a service, so isAShMemAvailable looks it up with
         * resolveService.
         */
        private static final String COMPONENT_PDFVIEW_RENDER_PAGES_ASHMEM =
                "com.cydario.pdfview/com.cydario.pdfview.PDFViewService";
        private static final String ACTION_PDFVIEW_RENDER_PAGES_ASHMEM =
                "com.cydario.pdfview.action.RENDER_PAGES_ASHMEM";

        /**
         * Reports whether the page-count activity resolves for an application/pdf type with no
         * data. There is no API-level gate.
         */
        public static boolean isAvailable(Context context) {
            Intent intent = new Intent(ACTION_PDFVIEW_COUNT_PAGES);
            intent.setComponent(ComponentName.
                    unflattenFromString(COMPONENT_PDFVIEW_COUNT_PAGES));
            intent.setDataAndType(null, "application/pdf");
            return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        /**
         * Returns false below HONEYCOMB_MR2. Otherwise it reports whether the rendering service
         * resolves.
         */
        public static boolean isAShMemAvailable(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                return false;
            }
            Intent intent = new Intent(ACTION_PDFVIEW_RENDER_PAGES_ASHMEM);
            intent.setComponent(ComponentName.
                    unflattenFromString(COMPONENT_PDFVIEW_RENDER_PAGES_ASHMEM));
            return context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        /**
         * Returns true when the installed versionCode reaches the threshold declared below.
         * Referring to it from this method body before its declaration is legal Java. A missing
         * package or any failure gives false.
         */
        public static boolean canHandleContentUri(Context context) {
            boolean result = false;
            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(PACKAGE_PDFVIEW, 0);
                if (packageInfo.versionCode >= VERSION_PDFVIEW_CAN_HANDLE_CONTENT_URI) {
                    result = true;
                }
            } catch (Exception | Error error) {
                // Ignore failures
            }
            return result;
        }

        /**
         * This threshold is read only by canHandleContentUri above. For example, a versionCode of
         * 89 gives false and 90 gives true.
         */
        private static final int VERSION_PDFVIEW_CAN_HANDLE_CONTENT_URI = 90;

    }

}
