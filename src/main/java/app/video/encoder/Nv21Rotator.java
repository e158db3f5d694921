/*
 * Crops, mirrors and rotates NV21 frames: a width-by-height Y plane followed by height/2 rows of
 * interleaved V,U bytes, each chroma row width bytes long and serving two Y rows. The static
 * methods do not depend on each other. All but mirrorNv21 return a new width*height*3/2 array,
 * while mirrorNv21 edits and returns its input. The results of the 90-degree methods are height
 * wide and width tall.
 */
package app.video.encoder;

public class Nv21Rotator {
    public Nv21Rotator() {
        super();
    }

    /**
     * Keeps the vertically centred newHeight rows at full width. With height 480 and newHeight
     * 360, top is 60 and Y rows 60 to 419 are copied. Chroma copying starts at row 510, counted
     * from the start of the array, because top/2 turns the Y offset into a chroma-row offset.
     */
    public static byte[] cropNv21(byte[] data, int width, int height, int newHeight) {
        byte[] output = new byte[width * newHeight * 3 / 2];
        int top = (height - newHeight) / 2;
        int index = 0;
        int row = top;
        // Y plane
        while(row < top + newHeight) {
            for(int column = 0; column < width; ++column) {
                output[index] = data[row * width + column];
                ++index;
            }

            ++row;
        }

        // interleaved VU plane
        int uvStart = height + top / 2;
        row = uvStart;
        while(row < newHeight / 2 + uvStart) {
            for(int column = 0; column < width; ++column) {
                output[index] = data[row * width + column];
                ++index;
            }

            ++row;
        }

        return output;
    }

    public static byte[] mirrorNv21(byte[] data, int width, int height) {
        int row = 0;
        while(row < height * 3 / 2) {
            int column = 0;
            while(column < width / 2) {
                // rowStart moves to one past the row's last byte, so rowStart - column - 1 is the
                // mirror partner. With width 4, column 0 swaps with 3 and column 1 with 2.
                int rowStart = row * width;
                byte left = data[rowStart + column];
                rowStart += width;
                data[row * width + column] = data[rowStart - column - 1];
                data[rowStart - column - 1] = left;
                ++column;
            }

            if(row >= height) {
                // Reversing the bytes turned each V,U pair into U,V; put the pairs back in order.
                for(int pair = row * width; pair < (row + 1) * width; pair += 2) {
                    byte v = data[pair];
                    data[pair] = data[pair + 1];
                    data[pair + 1] = v;
                }
            }

            ++row;
        }

        return data;
    }

    public static byte[] rotateNv21180(byte[] data, int width, int height) {
        int index = 0;
        byte[] output = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        // Y plane
        int source = frameSize - 1;
        while(source >= 0) {
            output[index] = data[source];
            ++index;
            --source;
        }

        // interleaved VU plane, pairs kept in order
        int uvSource = frameSize * 3 / 2 - 1;
        // Starts at the last pair and steps back two bytes at a time, copying V then U. With width
        // 4 and height 2, the first chroma output is data[10], data[11].
        while(uvSource >= frameSize) {
            output[index] = data[uvSource - 1];
            ++index;
            output[index] = data[uvSource];
            ++index;
            uvSource -= 2;
        }

        return output;
    }

    public static byte[] rotateNv21Clockwise(byte[] data, int width, int height) {
        int index = 0;
        byte[] output = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        int uvIndex = frameSize;
        int column;
        // Y plane: each column, read bottom to top, becomes a row
        for(column = 0; column < width; ++column) {
            // With width 4 and height 2, the first output row is data[4], data[0]: the left column
            // read from the bottom up.
            for(int row = height - 1; row >= 0; --row) {
                output[index] = data[row * width + column];
                ++index;
            }
        }

        // interleaved VU plane
        column = 1;
        // Steps over V,U pairs from the left; column < width ends at column width - 1, so width
        // must be even.
        while(column < width) {
            // Each pair column is read from the last chroma row up, so each output chroma row is
            // height bytes, the rotated width.
            for(int row = height / 2 - 1; row >= 0; --row) {
                int offset = row * width + frameSize;
                output[uvIndex] = data[column - 1 + offset];
                ++uvIndex;
                output[uvIndex] = data[offset + column];
                ++uvIndex;
            }

            column += 2;
        }

        return output;
    }

    public static byte[] rotateNv21CounterClockwise(byte[] data, int width, int height) {
        int index = 0;
        byte[] output = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        int column = width - 1;
        int uvIndex = frameSize;
        // Y plane
        while(column >= 0) {
            int base = (height - 1) * width + column * 2;
            for(int row = 0; row < height; ++row) {
                // The index reduces to (height - 1 - row) * width + column: columns are taken
                // right to left, each from the bottom row up.
                output[index] = data[base - (row * width + column)];
                ++index;
            }

            --column;
        }

        // interleaved VU plane
        column = width - 1;
        while(column > 0) {
            int halfHeight = height / 2;
            int base = (halfHeight - 1) * width + column * 2 + frameSize;
            int row = 0;
            while(row < halfHeight) {
                int offset = row * width + column;
                // These indices reduce to frameSize + (halfHeight - 1 - row) * width + column - 1
                // and the same plus one. V,U pairs are therefore taken right to left, each from
                // the last chroma row up.
                output[uvIndex] = data[base - 2 - (offset - 1)];
                ++uvIndex;
                output[uvIndex] = data[base - offset];
                ++uvIndex;
                ++row;
            }

            column -= 2;
        }

        return output;
    }

    public static byte[] rotateNv21Mirrored(byte[] data, int width, int height) {
        int index = 0;
        byte[] output = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        int column;
        // Y plane
        for(column = 0; column < width; ++column) {
            for(int row = height - 1; row >= 0; --row) {
                output[index] = data[row * width + column];
                ++index;
            }
        }

        // interleaved VU plane, filled from the end
        int uvIndex = frameSize * 3 / 2 - 1;
        // Writing U at uvIndex and V just before it keeps each pair in V,U order, and the top pair
        // of the rightmost pair column lands at the very end of the output.
        for(column = width - 1; column > 0; column -= 2) {
            for(int row = 0; row < height / 2; ++row) {
                int offset = row * width + frameSize;
                output[uvIndex] = data[offset + column];
                --uvIndex;
                output[uvIndex] = data[offset + (column - 1)];
                --uvIndex;
            }
        }

        return output;
    }
}
