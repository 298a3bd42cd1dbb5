package net.pelnelor.computergraphics.math;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * A 4x4 float matrix in GL's column-major order: element (row, column) sits at column * 4 + row.
 */
public class MathMatrix {
	protected float[] data = new float[MathConstants.FLOAT_NUMBERS_IN_4X4];

	/**
	 * Every element starts at the given value.
	 */
	public MathMatrix(float initial) {
		Arrays.fill(data, initial);
	}

	/**
	 * Takes the first 16 floats of the buffer, as glGetFloatv wrote them.
	 */
	public void setData(FloatBuffer buffer) {
		for (int i = 0; i < data.length; i++) {
			data[i] = buffer.get(i);
		}
	}

	/**
	 * Becomes the matrix that moves the origin to the point xyz.
	 */
	public void setVector3(float[] xyz) {
		Arrays.fill(data, 0f);
		data[0] = data[5] = data[10] = data[15] = 1f;
		data[12] = xyz[0];
		data[13] = xyz[1];
		data[14] = xyz[2];
	}

	public float[] getData() {
		return data;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String format = "%" + MathConstants.OUTPUTWIDTH + "."
				+ MathConstants.FLOATING_PRECISION + "f";
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++) {
				sb.append(String.format(format, data[column * 4 + row]));
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
