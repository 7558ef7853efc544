/*
 * Location is a serializable latitude/longitude pair in degrees, and its companion computes the
 * distance between two such points on an ellipsoid. distanceBetween hands both points to the
 * private solver and keeps only the first value of the returned triple, dropping the two bearings.
 * The solver refines a longitude difference in a loop until it settles or 20 passes are used up,
 * then derives the distance in metres and the bearings in degrees.
 */
package ru.dalretra.mobile.data.model

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.serialization.Serializable

@Serializable
data class Location(
    val latitude: Double,
    val longitude: Double
) {
    companion object {
        /**
         * Result is in metres, narrowed to Float by the solver.
         */
        fun distanceBetween(point1: Location, point2: Location): Float {
            val (distance, _, _) = computeDistanceAndBearing(point1, point2)
            return distance
        }

        // Vincenty's inverse formula on the WGS84 ellipsoid
        private fun computeDistanceAndBearing(
            point1: Location,
            point2: Location
        ): Triple<Float, Float, Float> {
            val lat1 = point1.latitude
            val lng1 = point1.longitude
            val lat2 = point2.latitude
            val lng2 = point2.longitude
            // a and b are the equatorial and polar semi-axes in metres, so f, the flattening,
            // comes out near 0.00335.
            val a = 6378137.0
            val b = 6356752.3142
            val f = (a - b) / a

            val l = lng2 * (PI / 180) - lng1 * (PI / 180)

            // Reduced latitude: the geodetic latitude projected onto the auxiliary sphere, with
            // its sine and cosine cached for the loop.
            val u1 = atan((1 - f) * tan(lat1 * (PI / 180)))
            val cosU1 = cos(u1)
            val sinU1 = sin(u1)

            val u2 = atan((1 - f) * tan(lat2 * (PI / 180)))
            val cosU2 = cos(u2)
            val sinU2 = sin(u2)

            var lambda = l
            var lambdaPrime: Double
            var iterationLimit = 20
            var sinLambda: Double
            var cosLambda: Double
            var sinSigma: Double
            var sigma: Double
            var cosSigma: Double
            var sinAlpha: Double
            var cosSqAlpha: Double
            var cos2SigmaM: Double
            var uSq: Double
            var aa: Double
            var bb: Double
            var cc: Double
            var deltaSigma: Double

            // The loop stops once the relative change in lambda drops below 1e-12, or when the
            // pre-decrement takes the limit from 20 to 0. When lambda is 0, the ratio is NaN, the
            // test never passes, and all 20 passes run.
            do {
                sinLambda = sin(lambda)
                cosLambda = cos(lambda)
                sinSigma = kotlin.math.sqrt(
                    (cosU2 * sinLambda) * (cosU2 * sinLambda) +
                        (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) *
                        (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda)
                )
                cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda
                sigma = atan2(sinSigma, cosSigma)
                // sinSigma is 0 when the points coincide; the guard sets sinAlpha to 0 instead of
                // dividing by zero.
                sinAlpha = if (sinSigma == 0.0) 0.0 else cosU1 * cosU2 * sinLambda / sinSigma
                cosSqAlpha = 1 - sinAlpha * sinAlpha
                // cosSqAlpha is 0 for a line along the equator; cos2SigmaM is then forced to 0 for
                // the same reason.
                cos2SigmaM = if (cosSqAlpha == 0.0) 0.0 else cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha
                uSq = cosSqAlpha * ((a * a - b * b) / (b * b))
                aa = 1 + uSq / 16384.0 * (4096.0 + uSq * (-768.0 + uSq * (320.0 - 175.0 * uSq)))
                bb = uSq / 1024.0 * (256.0 + uSq * (-128.0 + uSq * (74.0 - 47.0 * uSq)))
                cc = f / 16.0 * cosSqAlpha * (4.0 + f * (4.0 - 3.0 * cosSqAlpha))
                deltaSigma = bb * sinSigma * (
                    cos2SigmaM + bb / 4.0 * (
                        cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM) -
                            bb / 6.0 * cos2SigmaM * (-3.0 + 4.0 * sinSigma * sinSigma) *
                            (-3.0 + 4.0 * cos2SigmaM * cos2SigmaM)
                        )
                    )
                // The previous value is kept so the loop condition can measure convergence.
                lambdaPrime = lambda
                lambda = l + (1 - cc) * f * sinAlpha * (
                    sigma + cc * sinSigma * (
                        cos2SigmaM + cc * cosSigma * (
                            -1.0 + 2.0 * cos2SigmaM * cos2SigmaM
                            )
                        )
                    )
            } while (!(abs((lambda - lambdaPrime) / lambda) < 1e-12) && --iterationLimit != 0)

            // calculate distance between the points
            val s = (b * aa * (sigma - deltaSigma)).toFloat()
            // Factor that turns atan2 radians into degrees, so both bearings fall between -180 and
            // 180.
            val rad = (180.0 / PI).toFloat()
            // calculate initial bearing at point 1
            val aBearing = atan2(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda).toFloat() * rad
            // calculate final bearing at point 2
            val bBearing = atan2(cosU1 * sinLambda, -sinU1 * cosU2 + cosU1 * sinU2 * cosLambda).toFloat() * rad
            // Order is distance, initial bearing, final bearing; distanceBetween depends on the
            // distance coming first.
            return Triple(s, aBearing, bBearing)
        }
    }
}
