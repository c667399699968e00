/*
 * Stand-in for the fingerprint SDK's native library (id3Finger.dll) behind com.id3.fingerprint:
 * a JNI library written for this project from its Java bindings, not the SDK. The build compiles
 * it with gcc to target/id3/libid3Finger.so; tests and runs point java.library.path there.
 *
 * It is an installation of the SDK that holds no licence, with no scanner attached. The SDK
 * licenses its modules (FingerLicenseModule: Capture, Extract, Enroll, Match, Card, Crypto...),
 * so every call that drives capture, lists or reads devices, enrolls, creates, reads or
 * converts templates answers FingerError.LicenseNotFound (-1); natives that return a String
 * throw FingerException(LicenseNotFound) instead. It makes no licence and nothing passes.
 * Unlicensed calls do their plain job: dispose releases nothing (no object is ever made, so
 * handle 0 is a no-op and any other handle is FingerError.InvalidHandle), and image clone
 * answers InvalidHandle as no image exists.
 * Only the natives the capture jobs reach are here; JNI links lazily, so others (FingerMatch,
 * FingerCrypto, ...) fail with UnsatisfiedLinkError if ever called.
 */
#include <jni.h>

#define LICENSE_NOT_FOUND (-1)
#define INVALID_HANDLE (-10)
#define FN(cls, name) JNICALL Java_com_id3_fingerprint_##cls##_##name

static jint release(jlong handle) { return handle == 0 ? 0 : INVALID_HANDLE; }

static jstring refuse(JNIEnv *env)
{
	jclass c = (*env)->FindClass(env, "com/id3/fingerprint/FingerException");
	jmethodID init = c ? (*env)->GetMethodID(env, c, "<init>", "(I)V") : NULL;
	jobject e = init ? (*env)->NewObject(env, c, init, LICENSE_NOT_FOUND) : NULL;
	if (e)
		(*env)->Throw(env, (jthrowable) e);
	return NULL;
}

/* FingerCapture: instance natives (Capture module). */
JNIEXPORT jint FN(FingerCapture, nInitialize)(JNIEnv *env, jobject self, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCapture, nInitializeEx)(JNIEnv *env, jobject self, jint model, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCapture, nBeginInitialize)(JNIEnv *env, jobject self, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCapture, nStart)(JNIEnv *env, jobject self, jlong handle, jint position) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCapture, nStop)(JNIEnv *env, jobject self, jlong handle) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCapture, nGetDeviceCount)(JNIEnv *env, jobject self, jlong handle, jintArray v) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCapture, nDispose)(JNIEnv *env, jobject self, jlong handle) { return release(handle); }

/* FingerCaptureDevice (Capture module). */
JNIEXPORT jstring FN(FingerCaptureDevice, nGetName)(JNIEnv *env, jclass c, jlong handle) { return refuse(env); }
JNIEXPORT jstring FN(FingerCaptureDevice, nGetSerialNumber)(JNIEnv *env, jclass c, jlong handle) { return refuse(env); }
JNIEXPORT jint FN(FingerCaptureDevice, nGetVendor)(JNIEnv *env, jclass c, jlong handle, jintArray v) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCaptureDevice, nGetModel)(JNIEnv *env, jclass c, jlong handle, jintArray v) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCaptureDevice, nStartCapture)(JNIEnv *env, jclass c, jlong handle, jint position) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerCaptureDevice, nStopCapture)(JNIEnv *env, jclass c, jlong handle) { return LICENSE_NOT_FOUND; }

/* FingerEnroll (Enroll module). */
JNIEXPORT jint FN(FingerEnroll, nInitialize)(JNIEnv *env, jclass c, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerEnroll, nAddImage)(JNIEnv *env, jclass c, jlong handle, jlong image, jintArray status) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerEnroll, nGetMinimumImageCount)(JNIEnv *env, jclass c, jlong handle, jintArray v) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerEnroll, nCreateTemplateRecord)(JNIEnv *env, jclass c, jlong handle, jint max, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerEnroll, nDispose)(JNIEnv *env, jclass c, jlong handle) { return release(handle); }

/* FingerTemplateRecord (Extract and Card modules). */
JNIEXPORT jint FN(FingerTemplateRecord, nInitialize)(JNIEnv *env, jclass c, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerTemplateRecord, nFromBuffer)(JNIEnv *env, jclass c, jbyteArray data, jint format, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerTemplateRecord, nGetTemplateCount)(JNIEnv *env, jclass c, jlong handle, jintArray v) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerTemplateRecord, nGetTemplate)(JNIEnv *env, jclass c, jlong handle, jint index, jlongArray h) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerTemplateRecord, nToBuffer)(JNIEnv *env, jclass c, jlong handle, jint format, jbyteArray data, jlongArray size) { return LICENSE_NOT_FOUND; }
JNIEXPORT jint FN(FingerTemplateRecord, nDispose)(JNIEnv *env, jclass c, jlong handle, jint flags) { return release(handle); }

/* FingerImage and FingerTemplate: no licence needed. */
JNIEXPORT jint FN(FingerImage, nClone)(JNIEnv *env, jclass c, jlong handle, jlongArray h) { return INVALID_HANDLE; }
JNIEXPORT jint FN(FingerImage, nDispose)(JNIEnv *env, jclass c, jlong handle) { return release(handle); }
JNIEXPORT jint FN(FingerTemplate, nDispose)(JNIEnv *env, jclass c, jlong handle) { return release(handle); }
