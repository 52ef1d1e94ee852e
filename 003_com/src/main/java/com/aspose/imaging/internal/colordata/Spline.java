/*
 * Fits a natural cubic spline, with zero second derivative at both ends, through integer points
 * and evaluates it. build rejects repeated x values, solves a tridiagonal system for each knot's
 * second derivative and derives per-interval coefficients. interpolate clamps x to the knot range,
 * finds the interval by binary search and evaluates there. build needs at least two points in
 * ascending x and must run before interpolate.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Point;
import com.aspose.imaging.internal.Exceptions.ArgumentException;
import com.aspose.imaging.internal.Exceptions.ArithmeticException;
import com.aspose.imaging.internal.collections.IntKeyDictionary;
import com.aspose.imaging.internal.runtime.ArrayFactory;
import com.aspose.imaging.internal.types.InstanceFactory;
import com.aspose.imaging.internal.types.TypeHelper;

public class Spline
{
	static
	{
		TypeHelper.registerFactory(SplinePoint.class, new InstanceFactory()
		{
			public SplinePoint create()
			{
				return new SplinePoint();
			}

			@Override
			public Object newInstance()
			{
				return create();
			}
		});
	}
	private SplinePoint[] points;

	public final void build(Point[] inputPoints)
	{
		checkDuplicates(inputPoints);
		int pointsCount = inputPoints.length;
		// Elements are written right after the array is created, relying on the factory registered
		// in the static block to supply them.
		points = (SplinePoint[])ArrayFactory.toJavaArray(ArrayFactory.createInstance(TypeHelper.typeOf(SplinePoint.class), pointsCount));
		for (int i = 0; i < pointsCount; i++)
		{
			points[i].x = inputPoints[i].getX();
			points[i].y = inputPoints[i].getY();
		}

		// Computing the spline:
		points[pointsCount - 1].quadratic = 0;
		points[0].quadratic = 0;
		double[] mu = new double[pointsCount - 1];
		double[] z = new double[pointsCount - 1];
		z[0] = 0;
		mu[0] = 0;
		// Decomposition loop:
		for (int i = 1; i < pointsCount - 1; i++)
		{
			double h1 = (double)inputPoints[i].getX() - inputPoints[i - 1].getX();
			double h2 = (double)inputPoints[i + 1].getX() - inputPoints[i].getX();
			double a = h1;
			double b = 2 * (h1 + h2);
			double c = h2;
			double r = 6 * ((inputPoints[i + 1].getY() - inputPoints[i].getY()) / h2 - (inputPoints[i].getY() - inputPoints[i - 1].getY()) / h1);
			// Forward sweep of the tridiagonal solve: each row is reduced using the previous mu
			// and z, so rows must run in ascending order.
			double mainElement = (a * mu[i - 1] + b);
			mu[i] = -c / mainElement;
			z[i] = (r - a * z[i - 1]) / mainElement;
		}

		// Back-substitution loop:
		for (int i = pointsCount - 2; i > 0; i--)
		{
			// Runs right to left because each value needs the one to its right.
			points[i].quadratic = mu[i] * points[i + 1].quadratic + z[i];
		}

		// Building the coefficients:
		for (int i = pointsCount - 1; i > 0; i--)
		{
			double h = (double)inputPoints[i].getX() - inputPoints[i - 1].getX();
			// Coefficients for the interval from i-1 to i are stored on its right knot: cubic is
			// the change in second derivative per unit x, and linear is the slope at x[i].
			points[i].cubic = (points[i].quadratic - points[i - 1].quadratic) / h;
			points[i].linear = h * (2 * points[i].quadratic + points[i - 1].quadratic) / 6 + (inputPoints[i].getY()
					- inputPoints[i - 1].getY()) / h;
		}
	}

	public final double interpolate(double x)
	{
		if (points == null)
		{
			throw new ArithmeticException("Splines haven't built");
		}
		double inX = clampX(x);
		int length = points.length;
		SplinePoint point = new SplinePoint();
		if (inX <= points[0].x)
		{
			points[0].copyTo(point);
		}
		else if (inX >= points[length - 1].x)
		{
			points[length - 1].copyTo(point);
		}
		else
		{
			int i = 0;
			int j = length - 1;
			// Keeps points[i].x < inX <= points[j].x. For knots 0, 10, 20 and x = 15, k = 1 moves
			// i to 1, and the loop stops with j = 2.
			while (i + 1 < j)
			{
				int k = i + (j - i) / 2;
				if (inX <= points[k].x)
				{
					j = k;
				}
				else
				{
					i = k;
				}
			}

			points[j].copyTo(point);
		}
		double dx = (inX - point.x);
		// Taylor expansion around the right knot with dx <= 0; at a clamped end dx is 0, so the
		// knot's y is returned.
		double rightStep = (point.quadratic * 0.5 + point.cubic * dx / 6.0) * dx;
		return point.y + (point.linear + rightStep) * dx;
	}

	private static void checkDuplicates(Point[] inputPoints)
	{
		IntKeyDictionary table = new IntKeyDictionary();
		for (Point point : inputPoints)
		{
			// Only x is checked, so two points with the same x are rejected whatever their y.
			if (table.containsKey(point.getX()))
			{
				throw new ArgumentException("The data for spline you trying to build consists duplicate points");
			}

			table.put(point.getX(), (byte) 1);
		}
	}

	private double clampX(double x)
	{
		int pointsCount = this.points.length;
		if (x <= this.points[0].x)
		{
			return this.points[0].x;
		}
		else
		{
			return x >= this.points[pointsCount - 1].x ? this.points[pointsCount - 1].x : x;
		}
	}
}
