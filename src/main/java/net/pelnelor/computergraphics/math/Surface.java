/*
 * Draws a test plot of an angle warp: 1024 evenly spaced angles are pushed through warpSpinning,
 * which squeezes some arcs into 10-degree dense zones and stretches others over sparse ones, then
 * drawn as small squares on a circle over four axis lines. Pixel and Point2d convert between the
 * 480-pixel panel and a logical plane from -2 to 2 with y pointing up. warpSpinning keeps zone
 * starts in static fields between calls, so the drawing loop feeds it ascending angles from index
 * 0; warpSpinning2 and warpSpinning3 fix all four zone starts from ttl_objects and keep no state
 * but the printed flag.
 */
package net.pelnelor.computergraphics.math;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class Surface extends JPanel {

	class Pixel {
		public int x;
		public int y;

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public Pixel(int x, int y) {
			super();
			this.x = x;
			this.y = y;
		}

		/**
		 * Scales by 4/480 logical units per pixel around the panel centre and flips y, so pixel
		 * (360, 120) gives (1.0, 1.0); x_size/2 is integer division.
		 */
		public Point2d map2Point() {
			double ratio_x = x_sized / x_size;
			double dx = (x - (x_size/2)) * ratio_x;

			double ratio_y = y_sized / y_size;
			double dy = (-1.0) * (y - (y_size/2)) * ratio_y;

			return new Point2d(dx, dy);
		}
	}

	class Point2d {
		double x;
		double y;

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}

		public Point2d(double x, double y) {
			super();
			this.x = x;
			this.y = y;
		}

		/**
		 * Inverse of map2Point with the centre fixed at pixel 240, half the initial 480 size; the
		 * int casts truncate toward zero, so (1.75, 0) lands near (450, 240).
		 */
		public Pixel mapPixel() {
			double ratio_x = x_sized / x_size;
			double ratio_y = y_sized / y_size;
			int ix = (int) (x / ratio_x) + 240;
			int iy = (-1) * (int) (y / ratio_y) + 240;
			return new Pixel(ix, iy);
		}
	}

	/**
	 * Unlike MathConstants.floatingMod, a negative remainder is returned as is: -30 stays -30,
	 * while 400 gives 40.
	 */
	public static double floatingMod(double original, double moduler) {
		return (original - ((int) (original / moduler) * moduler));
	}

	/**
	 * Set after the first cutoff dump by any of the three warp methods and never cleared, so only
	 * one dump appears per run.
	 */
	static boolean printed=false;
	/**
	 * Rounds the input to the nearest of ttl_objects slots and multiplies the slot's position
	 * within its zone by that zone's step, offset by 0, 10, 170, 190 or 350. villa_objects is
	 * round(80 / 14.4) = 6, so below 28 objects ghetto_objects is zero or negative.
	 */
	public static double warpSpinning2(int warp_index,double o_angle, int ttl_objects) {
		double angle = floatingMod(o_angle,360);

		int objects_in_one_q = ttl_objects/4;
		int villa_objects = (int) Math.round(sparse_angle/sparse_interval);
		int ghetto_objects = objects_in_one_q - villa_objects;

		double normal_interval = 360.0/ttl_objects;
		double dense_interval = dense_angle/ghetto_objects;

		// Zones are symmetric about 180: with 1024 objects and 250 dense slots the cutoffs are
		// 87.890625, 92.109375, 267.890625 and 272.109375, at slots 250, 262, 762 and 774.
		double cutoff_angle_1 = ghetto_objects * normal_interval;
		double cutoff_angle_2 = 180.0 - cutoff_angle_1;
		double cutoff_angle_3 = 180.0 + cutoff_angle_1;
		double cutoff_angle_4 = 180.0 + cutoff_angle_2;

		int cutoff_index_1 = (int) (cutoff_angle_1/normal_interval);
		int cutoff_index_2 = (int) (cutoff_angle_2/normal_interval);
		int cutoff_index_3 = (int) (cutoff_angle_3/normal_interval);
		int cutoff_index_4 = (int) (cutoff_angle_4/normal_interval);

		if(!printed) {
			System.out.println("cutoff_index_1 = " + cutoff_index_1);
			System.out.println("cutoff_index_2 = " + cutoff_index_2);
			System.out.println("cutoff_index_3 = " + cutoff_index_3);
			System.out.println("cutoff_index_4 = " + cutoff_index_4);

			printed = true;
		}

		// Truncation can leave the second sparse zone a slot short of the first; the increment
		// evens their slot counts.
		if(cutoff_index_4-cutoff_index_3<cutoff_index_2-cutoff_index_1) {
			cutoff_index_4++;
		}


		System.out.println("angle / normal_interval = " + angle / normal_interval);
		int index = (int) Math.round(angle / normal_interval);

		// Each branch counts from 1 at the first slot of its zone: with 1024 objects, 88.0 rounds
		// to slot 250 and maps to (250 - 250 + 1) * 14.4 + 10 = 24.4.
		if(angle >= 0 && angle < cutoff_angle_1) {
			angle = (index+1) * dense_interval;
		} else if(angle >= cutoff_angle_1 && angle < cutoff_angle_2) {
			angle = (index - cutoff_index_1+1) * sparse_interval + 10.0;
		} else if(angle >= cutoff_angle_2 && angle < cutoff_angle_3) {
			angle = (index - cutoff_index_2+1) * dense_interval + 170.0;
		} else if(angle >= cutoff_angle_3 && angle < cutoff_angle_4) {
			angle = (index - cutoff_index_3+1) * sparse_interval + 190.0;
		} else if(angle >= cutoff_angle_4 && angle < 360.0) {
			angle = (index - cutoff_index_4+1) * dense_interval + 350.0;
		} else {
			System.out.println("this angle is not processed");
		}

		return angle;
	}


	/**
	 * Zone starts shared across warpSpinning calls: cutoff_angle_1 is recomputed each call, the
	 * other three are learned during a pass; warpSpinning2 and warpSpinning3 use locals of these
	 * names instead.
	 */
	static double cutoff_angle_1 = 0.0;
	static double cutoff_angle_2 = 0.0;
	static double cutoff_angle_3 = 0.0;
	static double cutoff_angle_4 = 0.0;


	/**
	 * While a flag is false its cutoff still holds the previous pass's value, or 0.0 before any
	 * pass.
	 */
	static boolean cutoff_angle_2_flipped = false;
	static boolean cutoff_angle_3_flipped = false;
	static boolean cutoff_angle_4_flipped = false;

	/**
	 * Each input step of normal_interval moves the output by dense_interval in dense zones or by
	 * 14.4 in sparse ones. Zones switch once the output passes 170, 190 and 350. Later zone starts
	 * come from the samples, so calls must arrive in increasing angle order, starting with
	 * warp_index 0.
	 */
	public static double warpSpinning(int warp_index,double o_angle, int ttl_objects) {
		if(warp_index==0) {
			cutoff_angle_2_flipped = false;
			cutoff_angle_3_flipped = false;
			cutoff_angle_4_flipped = false;
		}

		// At most 25 objects the angle passes through unwarped; above that each quarter holds at
		// least 6, so ghetto_objects is at least 1 and dense_interval stays finite.
		if(ttl_objects <= 25) {
			System.out.println("int indexnotused, double o_angle, int ttl_objects: "+warp_index + "," + o_angle + "," + ttl_objects + '.');

			return o_angle;
		}

		double angle = floatingMod(o_angle,360);

		// With 1024 objects: 256 per quarter, 251 dense slots, normal_interval 0.3515625,
		// dense_interval 10/251 and cutoff_angle_1 88.2421875.
		int objects_in_one_q = ttl_objects/4;
		int villa_objects = 5;
		int ghetto_objects = objects_in_one_q - villa_objects;

		double normal_interval = 360.0/ttl_objects;
		double dense_interval = dense_angle/ghetto_objects;

		cutoff_angle_1 = ghetto_objects * normal_interval;

		int cutoff_index_1 = (int) (cutoff_angle_1/normal_interval);
		int cutoff_index_2 = (int) (cutoff_angle_2/normal_interval);
		int cutoff_index_3 = (int) (cutoff_angle_3/normal_interval);
		int cutoff_index_4 = (int) (cutoff_angle_4/normal_interval);

		if(!printed) {
			System.out.println("cutoff_index_1 = " + cutoff_index_1);
			System.out.println("cutoff_index_2 = " + cutoff_index_2);
			System.out.println("cutoff_index_3 = " + cutoff_index_3);
			System.out.println("cutoff_index_4 = " + cutoff_index_4);

			System.out.println("cutoff_angle_1 = " + cutoff_angle_1);
			System.out.println("cutoff_angle_2 = " + cutoff_angle_2);
			System.out.println("cutoff_angle_3 = " + cutoff_angle_3);
			System.out.println("cutoff_angle_4 = " + cutoff_angle_4);

			printed = true;
		}

		if(cutoff_index_4-cutoff_index_3<cutoff_index_2-cutoff_index_1) {
			cutoff_index_4++;
		}

		int index = (int) Math.round(angle / normal_interval);

		// Inputs that wrap past 360, such as the last 128 drawn samples, fall back under
		// cutoff_angle_1 and land in zone 1 whatever the flags hold.
		if(angle >= 0 && angle < cutoff_angle_1) {
			// The first drawn input, 45 degrees, is 128 steps and maps to 128 * 10/251, about
			// 5.10.
			angle = (angle ) * dense_interval/normal_interval;

		} else {
			// Every angle at or above cutoff_angle_1 is first tried as sparse; only when the
			// result overshoots 170 is the raw angle restored and the next zone tried, and so on
			// down the chain.
			double angle_saved = angle;
			angle = ((angle - cutoff_angle_1 ) * sparse_interval /normal_interval + 10.0);

			if(angle<=170.0) {
				// zone 2
			} else {
				// the zone boundaries are recorded the first time they are crossed
				if(!cutoff_angle_2_flipped) {
					// In the drawing the first sample past 170 is 12 steps after cutoff_angle_1
					// (12 * 14.4 + 10 = 182.8), so cutoff_angle_2 becomes 92.4609375 and that
					// sample maps to exactly 170.
					cutoff_angle_2 = angle_saved;
					cutoff_angle_2_flipped = true;
				}

				angle = angle_saved;
				angle = (angle - cutoff_angle_2) * dense_interval/ normal_interval + (170.0);
				if (angle <= (190.0)) {
					// zone 3
				} else {
					if(!cutoff_angle_3_flipped) {
						cutoff_angle_3 = angle_saved;
						cutoff_angle_3_flipped = true;
					}

					angle = angle_saved;

					angle = (angle - cutoff_angle_3 ) * sparse_interval /normal_interval + (190.0);
					if (angle <= (350.0)) {
						// zone 4
					} else {
						if(!cutoff_angle_4_flipped) {
							cutoff_angle_4 = angle_saved;
							cutoff_angle_4_flipped = true;
						}

						angle = angle_saved;

						angle = (angle  - cutoff_angle_4 ) * dense_interval / normal_interval + (350.0 );
					}
				}
			}
		}


		return angle;
	}

	/**
	 * Maps each of the five zones linearly from a start fixed by symmetry about 180, and prints
	 * every input with its result.
	 */
	public static double warpSpinning3(int warp_index,double o_angle, int ttl_objects) {
		if(ttl_objects <= 25) {
			System.out.println("int indexnotused, double o_angle, int ttl_objects: "+warp_index + "," + o_angle + "," + ttl_objects + '.');

			return o_angle;
		}

		double angle = floatingMod(o_angle,360);

		int objects_in_one_q = ttl_objects/4;
		int villa_objects = 5;
		int ghetto_objects = objects_in_one_q - villa_objects;

		double normal_interval = 360.0/ttl_objects;
		double dense_interval = dense_angle/ghetto_objects;

		// With 1024 objects the starts are 88.2421875, 91.7578125, 268.2421875 and 271.7578125;
		// sparse zone 2 reaches 10 + 9 * 14.4 = 139.6 before zone 3 begins at 170.
		double cutoff_angle_1 = ghetto_objects * normal_interval;
		double cutoff_angle_2 = 180.0 - cutoff_angle_1;
		double cutoff_angle_3 = 180.0 + cutoff_angle_1;
		double cutoff_angle_4 = 180.0 + cutoff_angle_2;

		int cutoff_index_1 = (int) (cutoff_angle_1/normal_interval);
		int cutoff_index_2 = (int) (cutoff_angle_2/normal_interval);
		int cutoff_index_3 = (int) (cutoff_angle_3/normal_interval);
		int cutoff_index_4 = (int) (cutoff_angle_4/normal_interval);

		if(!printed) {
			System.out.println("cutoff_index_1 = " + cutoff_index_1);
			System.out.println("cutoff_index_2 = " + cutoff_index_2);
			System.out.println("cutoff_index_3 = " + cutoff_index_3);
			System.out.println("cutoff_index_4 = " + cutoff_index_4);

			System.out.println("cutoff_angle_1 = " + cutoff_angle_1);
			System.out.println("cutoff_angle_2 = " + cutoff_angle_2);
			System.out.println("cutoff_angle_3 = " + cutoff_angle_3);
			System.out.println("cutoff_angle_4 = " + cutoff_angle_4);

			printed = true;
		}

		if(cutoff_index_4-cutoff_index_3<cutoff_index_2-cutoff_index_1) {
			cutoff_index_4++;
		}

		int index = (int) Math.round(angle / normal_interval);

		if(angle >= 0 && angle < cutoff_angle_1) {
			angle = (angle ) * dense_interval/normal_interval;
		} else if(angle >= cutoff_angle_1 && angle < cutoff_angle_2) {
			angle = ((angle - cutoff_angle_1 ) * sparse_interval /normal_interval + 10.0);
		} else if(angle >= cutoff_angle_2 && angle < cutoff_angle_3) {
			angle = (angle - cutoff_angle_2) * dense_interval/ normal_interval + (170.0);
		} else if(angle >= cutoff_angle_3 && angle < cutoff_angle_4) {
			angle = (angle - cutoff_angle_3 ) * sparse_interval /normal_interval + (190.0);
		} else if(angle >= cutoff_angle_4 && angle < 360.0) {
			angle = (angle  - cutoff_angle_4 ) * dense_interval / normal_interval + (350.0 );
		} else {
			System.out.println("this angle is not processed");
		}

		System.out.println("int indexnotused,o_angle, angle, int ttl_objects: "+warp_index +"," +o_angle + "," + angle + "," + ttl_objects + '.');

		return angle;
	}



	/**
	 * Draws four axis segments from ±1.75 to the origin, then plots each warped angle on a circle
	 * of radius 1.1, about 132 pixels.
	 */
	private void doDrawing(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;

		Point2d pzero = new Point2d(0.0, 0.0);

		Color oldColor = g2d.getColor();

		g2d.setColor(Color.BLUE);
		Point2d px1 = new Point2d(-1.75, 0.0);
		g2d.drawLine(px1.mapPixel().getX(), px1.mapPixel().getY(), pzero.mapPixel().getX(), pzero.mapPixel().getY());

		g2d.setColor(Color.RED);
		Point2d px2 = new Point2d(1.75, 0.0);
		g2d.drawLine(px2.mapPixel().getX(), px2.mapPixel().getY(), pzero.mapPixel().getX(), pzero.mapPixel().getY());

		g2d.setColor(Color.GREEN);
		Point2d py1 = new Point2d(0.0, -1.75);
		g2d.drawLine(py1.mapPixel().getX(), py1.mapPixel().getY(), pzero.mapPixel().getX(), pzero.mapPixel().getY());

		g2d.setColor(Color.RED);
		Point2d py2 = new Point2d(0.0, 1.75);
		g2d.drawLine(py2.mapPixel().getX(), py2.mapPixel().getY(), pzero.mapPixel().getX(), pzero.mapPixel().getY());

		double step = 360.0 / segments;
		double theta = 0;
		double delta = 45;
		double radius = 1.1;

		// Starting at index 0 makes warpSpinning clear its flags on each repaint; theta is set at
		// the end, so sample i uses i * step and, with delta 45, inputs rise from 45 to about
		// 404.6.
		for (int i = 0; i < segments; i++) {

			// theta is the angle from 0 to 360
			double phi = warpSpinning(i, theta + delta ,segments);

			// phi is in degrees; 0 lies on the positive x axis and, as mapPixel flips y, larger
			// angles turn counter-clockwise on screen.
			double x = radius*Math.cos((phi / 360) * 2 * Math.PI);
			double y = radius*Math.sin((phi / 360) * 2 * Math.PI);
			Point2d p = new Point2d(x, y);
			g2d.drawRect( p.mapPixel().getX(),  p.mapPixel().getY(), 2, 2);

			theta = (i+1)*step;
		}
 }


	/**
	 * 480 pixels span 4 logical units each way, 120 pixels per unit; TestWarpFunction also sizes
	 * its frame from x_size and y_size.
	 */
	public static int x_size = 480;
	public static double x_sized = 4;

	public static int y_size = 480;
	public static double y_sized = 4;

	public static final double good_number = 25.0;
	public static final double sparse_interval = 14.4;
	public static final double sparse_angle = 80.0;
	/**
	 * Output span of each dense zone; dense_interval divides it by the dense slot count.
	 */
	public static final double dense_angle = 10.0;

	public static final double offset_x_angle = 15.0;

	/**
	 * Number of points drawn, also passed as ttl_objects; being above 25 it turns the warp on.
	 */
	int segments = 1024;

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		doDrawing(g);
	}
}
