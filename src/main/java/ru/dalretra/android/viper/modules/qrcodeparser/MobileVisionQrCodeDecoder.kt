/*
 * Finds QR codes in ZXing luminance sources with a Mobile Vision barcode detector and returns them
 * as ZXing Result objects. The detector is built lazily on the first decode. It hands detections
 * to a processor that writes the shared result field, which decode clears before passing a frame
 * and reads afterwards.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import android.content.Context
import android.graphics.ImageFormat
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.zxing.BarcodeFormat
import com.google.zxing.LuminanceSource
import com.google.zxing.Result
import java.nio.ByteBuffer

class MobileVisionQrCodeDecoder(
    val context: Context
) {
    private var result: Result? = null

    private val detector by lazy {
        BarcodeDetector.Builder(context.applicationContext).apply {
            setBarcodeFormats(Barcode.QR_CODE)
        }.build().apply {
            setProcessor(object : Detector.Processor<Barcode> {
                override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                    val detectedItems = detections.detectedItems
                    if (detectedItems.size() != 0) {
                        val v = detectedItems.valueAt(0)
                        // Only the first detected code is kept; the Result carries the raw text
                        // and the QR format, with no raw bytes or result points.
                        this@MobileVisionQrCodeDecoder.result = Result(v.rawValue, null, null, BarcodeFormat.QR_CODE)
                    }
                }
                override fun release() {}
            })
        }
    }

    /**
     * A null image returns null without creating the detector.
     */
    fun decode(image: LuminanceSource?): Result? {
        if (image == null) return null
        result = null
        detector.receiveFrame(
                Frame.Builder().setImageData(
                        ByteBuffer.wrap(image.matrix),
                        image.width,
                        image.height,
                        ImageFormat.YV12
                ).build()
        )
        // Result is cleared before each frame, so this is only a code found in this frame.
        return result
    }
}
