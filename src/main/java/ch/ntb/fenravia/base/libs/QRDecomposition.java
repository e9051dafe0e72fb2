package ch.ntb.fenravia.base.libs;

/**
 * This class is able to solve the Equation system AX=B using a QR-Decomposition.
 */
public class QRDecomposition {

    /**
     * All solver state lives in static fields, so two decompositions running at the same time on
     * different threads overwrite each other's matrix and vector.
     */
    private static double[][] matrix;
    private static double[] dvector;
    private static int columns, rows;
    private static double t;
    private static double sinPhi, cosPhi;

    private QRDecomposition() {
    }

    /**
     * QR decomposition function for already created system matrix (first parameter) and B matrix.
     *
     * @param aMatrix of the equation system AX=B
     * @param bMatrix of the equation system AX=B
     * @return the result matrix
     */
    public static double[] doQRDecomposition(double[][] aMatrix, double[] bMatrix) {
        // The caller's arrays are used directly and are overwritten in place by the rotations, so
        // aMatrix and bMatrix no longer hold the input after the call.
        matrix = aMatrix;
        dvector = bMatrix;
        columns = matrix[0].length;
        // The row count comes from the length of bMatrix rather than aMatrix, so aMatrix needs at
        // least that many rows and each of its rows needs the length of row 0.
        rows = dvector.length;
        return doQR();
    }

    /**
     * QR decomposition function for the point version with possibility of ignoring the model functions.
     *
     * @param x_i the x values, i = point
     * @param y_i the y values, i = point
     * @param fb  the model functions that should be used
     * @return a matrix containing all the results (return format is in 'a' value order (from the model function array)
     */
    public static double[] doQRDecomposition(double[] x_i, double[] y_i, int[] fb) {
        // Each entry of fb is passed to fillMatrix, which builds column j from model function
        // fb[j].
        fillMatrix(x_i, y_i, fb);
        return doQR();
    }

    /**
     * Fills the matrix with values i = points.
     *
     * @param x_i the x values, i = point
     * @param y_i the y values, i = point
     * @param fb  model functions
     */
    private static void fillMatrix(double[] x_i, double[] y_i, int[] fb) {
        columns = fb.length;
        rows = x_i.length;
        matrix = new double[rows][columns];
        dvector = new double[rows];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Column j holds modelfunction(x, fb[j]); for fb = {0, 1, 2} and x = 2 a row reads
                // 1, 2, 4.
                matrix[row][column] = modelfunction(x_i[row], fb[column]);

            }
            dvector[row] = y_i[row];
        }
    }

    /**
     * The qr decomposition algorithm that calculates the result.
     *
     * @return the result
     */
    private static double[] doQR() {
        int limit;
        for (int row = 1; row < rows; row++) {

            // Only entries below the diagonal are zeroed; row r clears columns 0 to min(r,
            // columns) - 1.
            if (row > columns) {
                limit = columns;
            } else {
                limit = row;
            }
            for (int column = 0; column < limit; column++) {
                // Entries already zero need no rotation; skipping them also avoids dividing by
                // zero when t is computed.
                if (matrix[row][column] != 0) {
                    // With t = a_cc / a_rc, the rotation uses sin = 1/sqrt(1+t^2) and cos = t*sin,
                    // so that -sin*a_cc + cos*a_rc = 0. For example a_cc = 3 and a_rc = 4 give sin
                    // 0.8 and cos 0.6.
                    t = matrix[column][column] / matrix[row][column];
                    sinPhi = 1 / Math.sqrt(1 + t * t); // sinP = 1/sqrt(1+t^2)
                    cosPhi = t * sinPhi; // cosP = t*sinP
                    // calculate M values
                    for (int c2 = column; c2 < columns; c2++) {
                        // The new value for the pivot row is kept in temp because both updates
                        // need the old matrix[column][c2].
                        double temp = cosPhi * matrix[column][c2] + sinPhi * matrix[row][c2];
                        matrix[row][c2] = -1 * sinPhi * matrix[column][c2] + cosPhi * matrix[row][c2];
                        matrix[column][c2] = temp;
                    }
                    // calculate the result vector d
                    double temp = cosPhi * dvector[column] + sinPhi * dvector[row];
                    dvector[row] = -1 * sinPhi * dvector[column] + cosPhi * dvector[row];
                    dvector[column] = temp;
                }
            }
        }
        // Back substitution uses only the top columns x columns triangle; the residual rows below
        // it are ignored, which gives the least-squares solution.
        double[] result = new double[columns];
        // do the back-solve
        for (int i = columns - 1; i >= 0; i--) {
            result[i] = -1 * dvector[i];
            for (int h = columns - 1; h > i; h--) {
                result[i] = result[i] + matrix[i][h] * result[h];
            }
            // A zero diagonal entry, which happens with fewer points than columns or with
            // dependent columns, gives Infinity or NaN here and no exception.
            result[i] = result[i] / matrix[i][i];
            // The result is built with its sign negated, so this flip gives result[i] = (d_i - sum
            // of a_ih*result[h]) / a_ii.
            result[i] *= -1;
        }
        return result;
    }

    /**
     * Debug function used to show debugging values.
     */
    private static void printMatrix() {
        System.out.println("sin=" + sinPhi);
        System.out.println("cos=" + cosPhi);
        for (int i = 0; i < rows; i++) {
            System.out.print('|');
            for (int j = 0; j < columns; j++) {
                System.out.print(" " + matrix[i][j]);
            }
            System.out.println('|');
        }
    }

    /**
     * Calculates the result for the current step.
     *
     * @param x the current step
     * @param i a maximal yi degree m e.g. ->b
     * @return a * x^v where v = 1 to m
     */
    public static double modelfunction(double x, int i) {
        switch (i) {
            case 0:
                x = 1;
                break;
            case 1:
                // 1 * x^v -> x
                break;
            case 2:
                x *= x;
                break;
            case 3:
                // Since x *= expr evaluates expr with the old x, this line gives x^3 and the case
                // below gives x^4.
                x *= x * x;
                break;
            case 4:
                x *= x * x * x;
                break;
            case 5:
                x = Math.pow(x, 5);
                break;
            case 6:
                x = Math.pow(x, 6);
                break;
            case 7:
                x = Math.exp(x);
                break;
            default:
                x = -1; // if that happens we messed up
                break;
        }
        return x;
    }
}
