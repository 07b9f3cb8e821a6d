// The native side of com.fensarex.panorama.jni.Native: stitches photos into one panorama with
// OpenCV's stitcher and draws the signature onto it.

#include <jni.h>

#include <string>
#include <vector>

#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/stitching.hpp>

// The file that doStitch last wrote; empty when its last call wrote none. doSigned draws on it.
static std::string lastResult;

static std::string toStdString(JNIEnv *env, jstring text) {
	const char *chars = env->GetStringUTFChars(text, nullptr);
	std::string result(chars);
	env->ReleaseStringUTFChars(text, chars);
	return result;
}

// Returns 1 when the panorama is written to resultPath, -1 when a photo can't be read, 0 when the
// photos can't be stitched (too few features, no overlap) and -2 when the result can't be written.
extern "C" JNIEXPORT jint JNICALL
Java_com_fensarex_panorama_jni_Native_doStitch(JNIEnv *env, jclass, jstring resultPath, jobjectArray fileNames) {
	lastResult.clear();
	std::vector<cv::Mat> photos;
	jsize count = env->GetArrayLength(fileNames);
	for (jsize i = 0; i < count; i++) {
		jstring name = (jstring) env->GetObjectArrayElement(fileNames, i);
		cv::Mat photo = cv::imread(toStdString(env, name));
		env->DeleteLocalRef(name);
		if (photo.empty()) {
			return -1;
		}
		photos.push_back(photo);
	}

	try {
		cv::Mat panorama;
		cv::Ptr<cv::Stitcher> stitcher = cv::Stitcher::create(cv::Stitcher::PANORAMA);
		if (stitcher->stitch(photos, panorama) != cv::Stitcher::OK) {
			return 0;
		}
		std::string path = toStdString(env, resultPath);
		if (!cv::imwrite(path, panorama)) {
			return -2;
		}
		lastResult = path;
		return 1;
	} catch (const cv::Exception &) {
		// An OpenCV error must not cross into the JVM.
		return 0;
	}
}

// Draws sig in white, its baseline w pixels in from the left edge and h up from the bottom edge.
extern "C" JNIEXPORT void JNICALL
Java_com_fensarex_panorama_jni_Native_doSigned(JNIEnv *env, jclass, jstring sig, jint w, jint h) {
	std::string text = toStdString(env, sig);
	if (text.empty() || lastResult.empty()) {
		return;
	}
	cv::Mat image = cv::imread(lastResult);
	if (image.empty()) {
		return;
	}
	cv::putText(image, text, cv::Point(w, image.rows - h), cv::FONT_HERSHEY_SIMPLEX, 1.0,
			cv::Scalar(255, 255, 255), 2, cv::LINE_AA);
	cv::imwrite(lastResult, image);
}
