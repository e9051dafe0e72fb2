/*
 * Turns a recorded track into distance, climb and speed figures by smoothing distance over time
 * with a fitted curve. The first loop drops fixes whose accuracy exceeds 40 and sums distance and
 * up/down altitude between accepted neighbours. It also builds a curve of cumulative distance
 * against elapsed seconds, with points at least one second apart. The second loop cuts that curve
 * into full chunks of 20 points and passes each to calculateMaxSpeed. The chunk results give the
 * top speed and the mean of the chunk averages, both converted with msToKmh. Any exception is
 * logged, and a result with only default fields is returned.
 */
package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IPerformanceCalculatorStrategy;
import ch.ntb.fenravia.base.libs.QRDecomposition;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PerformanceCalculatorResult;
import ch.ntb.fenravia.base.model.PerformanceGeoLocation;

import java.util.ArrayList;

public class DefaultPerformanceCalculatorStrategy extends AbstractPerformanceCalculatorStrategy implements
        IPerformanceCalculatorStrategy {

    @Override
    public PerformanceCalculatorResult calculatePerformanceWithLocations(
            ArrayList<PerformanceGeoLocation> locations) {

        // A fix above this accuracy is skipped entirely and never becomes previousLocation, so the
        // next accepted fix measures distance from the last good one across the gap.
        final double maxAcc = 40;
        final int chunkSize = 20;
        final int minDeltaTimeSec = 1;

        PerformanceCalculatorResult performanceCalculatorResult = new PerformanceCalculatorResult();

        double distance = 0;
        double altitudeDifference = 0;
        double altitudeUp = 0;
        double altitudeDown = 0;

        try {
            ArrayList<Double> distanceSummationCurve = new ArrayList<Double>();
            ArrayList<Double> timestampCurve = new ArrayList<Double>();
            double currentTimestampSec;
            double currentAccuracy;
            PerformanceGeoLocation currentLocation;
            PerformanceGeoLocation previousLocation = null;
            double startTimestampSec = 0;
            for (int i = 0; i < locations.size(); i++) {
                currentLocation = locations.get(i);
                currentAccuracy = currentLocation.getAccuracy();
                currentTimestampSec = currentLocation.getTimestampMillis() / 1000;

                if (currentAccuracy > maxAcc) {
                    continue;
                }

                // The first accepted fix becomes the time origin and reference point and adds no
                // distance itself.
                if (previousLocation == null) {
                    startTimestampSec = currentTimestampSec;
                    previousLocation = currentLocation;
                    continue;
                }

                double dist = previousLocation.calculateDistance(currentLocation);

                double distVer = currentLocation.getAltitude()
                        - previousLocation.getAltitude();
                // A vertical change of zero takes the else branch but adds nothing, so altitudeUp
                // plus altitudeDown always equals altitudeDifference.
                if (distVer > 0) {
                    altitudeUp += Math.abs(distVer);
                } else {
                    altitudeDown += Math.abs(distVer);
                }

                distance = distance + dist;
                altitudeDifference += Math.abs(distVer);

                // Measured from the first accepted fix, not the first input fix, so the curve
                // starts near zero even when leading fixes were rejected.
                double timeDiffSec = currentTimestampSec - startTimestampSec;

                // A point is recorded only when it lies at least minDeltaTimeSec after the last
                // recorded one. For fixes at 1, 1.5 and 2 s, points are taken at 1 and 2 s. The
                // distance at 1.5 s is not lost, because the sum keeps growing and appears in the
                // 2 s point. This spacing also keeps t2 - t1 at 1 or more in calculateMaxSpeed.
                if (timestampCurve.size() != 0) {
                    if (timeDiffSec
                            - timestampCurve.get(timestampCurve.size() - 1) >= minDeltaTimeSec) {
                        distanceSummationCurve.add(distance);
                        timestampCurve.add(timeDiffSec);
                    }
                } else {
                    distanceSummationCurve.add(distance);
                    timestampCurve.add(timeDiffSec);
                }

                previousLocation = currentLocation;
            }

            ArrayList<QRResult> qrResults = new ArrayList<QRResult>();
            ArrayList<Double> distanceChunk = new ArrayList<Double>();
            ArrayList<Double> timestampChunk = new ArrayList<Double>();

            // Counting from 1 makes i % chunkSize == 0 mark a full chunk. With 45 curve points,
            // chunks hold points 1–20 and 21–40, and points 41–45 are dropped. A curve shorter
            // than 20 points therefore yields no chunk and zero speeds.
            for (int i = 1; i <= distanceSummationCurve.size(); i++) {
                distanceChunk.add(distanceSummationCurve.get(i - 1));
                timestampChunk.add(timestampCurve.get(i - 1));

                if (i % chunkSize == 0) { // chunck is ready for QR processing
                    QRResult qrresult = calculateMaxSpeed(timestampChunk,
                            distanceChunk);
                    qrResults.add(qrresult);
                    distanceChunk.clear();
                    timestampChunk.clear();
                } else { // chunck will not be complete and must be discarded
                    if (i == distanceSummationCurve.size()
                            && distanceChunk.size() > 0) {
                        distanceChunk.clear();
                        timestampChunk.clear();
                    }
                }
            }

            double averageSpeed = 0.0;
            double topSpeed = 0.0;

            // With no chunks both speeds stay 0. The average is an unweighted mean of chunk
            // averages, and a chunk with no counted speed adds 0 to it.
            if (qrResults.size() > 0) {
                for (QRResult q : qrResults) {
                    averageSpeed += q.averageSpeed;
                    if (q.maxSpeed > topSpeed)
                        topSpeed = q.maxSpeed;
                }
                averageSpeed = averageSpeed / qrResults.size();
            }

            // Values are selected in m/s and converted only afterwards; distance and altitude
            // values are stored unconverted.
            topSpeed = msToKmh(topSpeed);
            averageSpeed = msToKmh(averageSpeed);

            performanceCalculatorResult.distance = distance;
            performanceCalculatorResult.averageSpeed = averageSpeed;
            performanceCalculatorResult.topSpeed = topSpeed;
            performanceCalculatorResult.altitudeDifference = altitudeDifference;
            performanceCalculatorResult.altitudeUp = altitudeUp;
            performanceCalculatorResult.altitudeDown = altitudeDown;

            qrResults.clear();

        } catch (Exception e) {
            // The result fields are assigned only after both loops, so an exception in either loop
            // leaves every field at its default.
            FenraviaLog.d(e, "", "");
        }

        return performanceCalculatorResult;
    }

    /**
     * Fits the chunk with QRDecomposition using function {0, 1, 2} and reads the three
     * coefficients as distance = c0 + c1·t + c2·t². It evaluates the fit at each timestamp and
     * takes finite differences between neighbours as speeds. Only speeds strictly between 0 and
     * 1000 count toward the chunk's maximum and average.
     */
    QRResult calculateMaxSpeed(ArrayList<Double> timestamps,
                               ArrayList<Double> distanceSummationChunk) {
        QRResult qrResult = new QRResult();

        final int[] function = new int[] { 0, 1, 2 };

        double[] timestampsArray = convertDoubleArrayListToDoubleArray(timestamps);
        double[] distanceSummationChunkArray = convertDoubleArrayListToDoubleArray(distanceSummationChunk);

        double[] result = QRDecomposition.doQRDecomposition(timestampsArray,
                distanceSummationChunkArray, function);

        double maxSpeed = 0.0;
        double t1;
        double t2;
        double speed;
        double speedSum = 0.0;
        int speedCounter = 0;

        // If the decomposition returns a different number of coefficients, no speed is computed
        // and both values stay 0.
        if (result.length == function.length) {
            double c0 = result[0];
            double c1 = result[1];
            double c2 = result[2];

            ArrayList<Double> correctedDistances = new ArrayList<Double>();
            for (int i = 0; i < timestamps.size(); i++) {
                double ts1 = timestamps.get(i);
                double ts2 = ts1 * ts1;
                correctedDistances.add(i, c1 * ts1 + c0 + c2 * ts2);
            }

            for (int i = 1; i < timestamps.size(); i++) {
                t1 = timestamps.get(i - 1);
                t2 = timestamps.get(i);
                double d1 = correctedDistances.get(i - 1);
                speed = (correctedDistances.get(i) - d1) / (t2 - t1);

                if (speed > 0 && speed < 1000) { // only positive values are relevant for calculating speed
                    speedCounter++;
                    speedSum += speed;
                    if (speed > maxSpeed)
                        maxSpeed = speed;
                }
            }
        }

        qrResult.maxSpeed = maxSpeed;
        // When no speed fell in range, averageSpeed keeps its default of 0 and does not divide by
        // zero.
        if (speedCounter > 0) {
            qrResult.averageSpeed  = speedSum / speedCounter;
        }

        return qrResult;
    }

    /**
     * Unboxes each element in iteration order into a new array of the same length.
     */
    double[] convertDoubleArrayListToDoubleArray(ArrayList<Double> doubleArray) {
        double[] convertedArray = new double[doubleArray.size()];
        int i = 0;
        for (double d : doubleArray) {
            convertedArray[i] = d;
            i++;
        }
        return convertedArray;
    }

    /**
     * Holds one chunk's speeds in m/s; the caller converts them only after aggregation.
     */
    class QRResult {
        public double averageSpeed;
        public double maxSpeed;
    }
}
