// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class Transform
{
	private float[] m = new float[16];

	public Transform()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		for (int i = 0; i < 16; i++)
		{
			m[i] = i % 5 == 0 ? 1.0F : 0.0F;
		}
	}

	public void postTranslate(float tx, float ty, float tz)
	{
		for (int i = 0; i < 16; i += 4)
		{
			m[i + 3] += m[i] * tx + m[i + 1] * ty + m[i + 2] * tz;
		}
	}

	public void postRotate(float angle, float ax, float ay, float az)
	{
		if (angle == 0.0F)
		{
			return;
		}
		// A zero axis gives NaN entries here, where JSR-184 throws IllegalArgumentException for a
		// zero axis with a nonzero angle.
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		float x = ax / len;
		float y = ay / len;
		float z = az / len;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1.0F - c;
		float[] r = {
			t * x * x + c, t * x * y - s * z, t * x * z + s * y,
			t * x * y + s * z, t * y * y + c, t * y * z - s * x,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c
		};
		for (int i = 0; i < 16; i += 4)
		{
			float a = m[i];
			float b = m[i + 1];
			float d = m[i + 2];
			for (int j = 0; j < 3; j++)
			{
				m[i + j] = a * r[j] + b * r[3 + j] + d * r[6 + j];
			}
		}
	}

	public void postScale(float sx, float sy, float sz)
	{
		for (int i = 0; i < 16; i += 4)
		{
			m[i] *= sx;
			m[i + 1] *= sy;
			m[i + 2] *= sz;
		}
	}
}
