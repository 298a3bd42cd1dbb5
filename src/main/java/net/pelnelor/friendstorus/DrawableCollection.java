/*
 * Keeps the single shared set of torus elements: a map from element id to drawable, a map from
 * packed picking color to the same drawable, and a pool of sample job titles. init builds cuboids
 * spaced evenly around a circle of radius R, gives each a material and a distinct color index, and
 * registers it in both maps. torus_delta_rotate then adds a rotation to every element, sorts them
 * by angle and places each at the angle returned by warpSpinning. warpSpinning keeps its segment
 * boundaries in static fields that persist between calls, so each pass must give it angles in
 * ascending order starting at index 0. draw and drawDetectable walk the id map to render the
 * visible pass and the detection pass.
 */
package net.pelnelor.friendstorus;

import com.jogamp.opengl.util.texture.Texture;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.media.opengl.GLAutoDrawable;

import net.pelnelor.computergraphics.derivedfromopengl.DetectableCuboid;
import net.pelnelor.computergraphics.derivedfromopengl.GLDetectable;
import net.pelnelor.computergraphics.derivedfromopengl.GLMaterialf;
import net.pelnelor.computergraphics.derivedfromopengl.IconCuboid;
import net.pelnelor.computergraphics.math.MathConstants;
import net.pelnelor.computergraphics.math.MathPoint3;

public class DrawableCollection {

	public static final int MAX_DETECTABLE_OBJECTS = 16777216; /* 2^24, one per 24-bit color */
	protected static DrawableCollection instance;
	protected Hashtable<Integer, GLDetectable> detectables; /* map color to drawable element, a debugging info, also color picker get this information */
	protected HashMap<Long, GLDetectable> drawables;/* map id to drawable element*/
	/**
	 * Keys run without gaps from 1 up to the number of titles, which getATitle relies on to reach
	 * every entry.
	 */
	protected HashMap<Long, String> titlepool = new HashMap<Long, String>();

	protected volatile float sigma_delta = 0.0f; /* accumulated rotation angle of the torus */
	
	/**
	 * Counts every registered element, including any that are not cuboids; torus_delta_rotate
	 * passes this count to warpSpinning as the total.
	 */
	public int getSize() {
		return this.drawables.size();
	}

	/**
	 * Math.random() lies in [0,1), so the key falls in 1..size; with the 105 titles added by the
	 * constructor, 0.999 gives (long)104.9 + 1 = 105. An empty pool gives key 1 and so null.
	 */
	public String getATitle() {
		return this.titlepool.get((long) (Math.random() * titlepool
				.size()) + 1);
	}

	protected long current_selected_photoid_timestamp;

	public long getCurrent_selected_photoid_timestamp() {
		return current_selected_photoid_timestamp;
	}

	public void setCurrent_selected_photoid_timestamp(
			long current_selected_photoid_timestamp) {
		this.current_selected_photoid_timestamp = current_selected_photoid_timestamp;
	}

	/* a dynamic varibale keep changing value when, one of the objects in the
	 *  drawables is current showing as the front(clean) photo 
	 *   current_selected_photoid == -1 means no photo is current selected as 
	 *   the big photo
	 */
	protected long current_selected_photoid;

	public long getCurrent_selected_photoid() {
		return current_selected_photoid;
	}

	/**
	 * Every change of selection restamps the time with the current clock in milliseconds, even
	 * when the same id is set again.
	 */
	public void setCurrent_selected_photoid(long current_selected_photoid) {
		this.current_selected_photoid_timestamp = Calendar.getInstance()
				.getTimeInMillis();
		this.current_selected_photoid = current_selected_photoid;
	}

	/**
	 * get, detect candidates from color
	 * 
	 * @param color
	 *            the picked color index
	 * @return ids of the detectables registered under that color
	 */
	public List<Long> getDetectableCandidates(int color) {
		// Stored keys carry a full alpha byte (0xff000000 | rgb), so color must be given in that
		// form to match; the list is empty when nothing was registered under it.
		List<Long> ls = new LinkedList<Long>();
		Enumeration<Integer> enums = this.detectables.keys();
		while (enums.hasMoreElements()) {
			Integer key = enums.nextElement();
			// key is an Integer and color an int, so == unboxes and compares values; since
			// Hashtable keys are unique, at most one id is added.
			if (key == color) {
				ls.add(this.detectables.get(key).getiD());
			}
		}
		return ls;
	}

	/**
	 * Fills the title pool, marks no photo as selected and sets the ring layout: 16 sections give
	 * a 22.5 degree step on a circle of radius 6.8.
	 */
	protected DrawableCollection() {
		long i = 0;
		this.titlepool.put(i += 1, "VP Sales");
		this.titlepool.put(i += 1, "VP Sales");
		this.titlepool.put(i += 1, "Assitant Sales");
		this.titlepool.put(i += 1, "Assitant Sales");
		this.titlepool.put(i += 1, "Assitant Sales");
		this.titlepool.put(i += 1, "Assitant Sales");
		this.titlepool.put(i += 1, "Assitant Sales");
		this.titlepool.put(i += 1, "VIP Sales");
		this.titlepool.put(i += 1, "Front Desk Receptionist");
		this.titlepool.put(i += 1, "Front Desk Receptionist");
		this.titlepool.put(i += 1, "Front Desk Receptionist");
		this.titlepool.put(i += 1, "Front Desk Receptionist");
		this.titlepool.put(i += 1, "Telephony Receptionist");
		this.titlepool.put(i += 1, "Telephony Receptionist");
		this.titlepool.put(i += 1, "Concierge Receptionist");
		this.titlepool.put(i += 1, "Concierge Supervisor");
		this.titlepool.put(i += 1, "Asistant Mgr. Front Desk");
		this.titlepool.put(i += 1, "Asistant Mgr. Front Desk");
		this.titlepool.put(i += 1, "Asistant Mgr. Front Desk");
		this.titlepool.put(i += 1, "Mgr. Front Desk");
		this.titlepool.put(i += 1, "Director Sales");
		this.titlepool.put(i += 1, "General Manager");
		this.titlepool.put(i += 1, "Lavendar Laundry");
		this.titlepool.put(i += 1, "Lavendar Laundry");
		this.titlepool.put(i += 1, "Lavendar Laundry");
		this.titlepool.put(i += 1, "Lavendar Laundry");
		this.titlepool.put(i += 1, "Parsley Laundry");
		this.titlepool.put(i += 1, "Parsley Laundry");
		this.titlepool.put(i += 1, "Parsley Laundry");
		this.titlepool.put(i += 1, "Parsley Laundry");
		this.titlepool.put(i += 1, "Laundry Supervisor");
		this.titlepool.put(i += 1, "Assistant Mess Facility");
		this.titlepool.put(i += 1, "Assistant Mess Facility");
		this.titlepool.put(i += 1, "Assistant Mess Facility");
		this.titlepool.put(i += 1, "Chef Mess Facility");
		this.titlepool.put(i += 1, "Resident Manager");
		this.titlepool.put(i += 1, "Sr. Eng.");
		this.titlepool.put(i += 1, "IT Assistant");
		this.titlepool.put(i += 1, "IT Assistant");
		this.titlepool.put(i += 1, "IT Supervisor");
		this.titlepool.put(i += 1, "Assistant Finance Controler");
		this.titlepool.put(i += 1, "Assistant Finance Controler");
		this.titlepool.put(i += 1, "Assistant Finance Controler");
		this.titlepool.put(i += 1, "Finance Controler");
		this.titlepool.put(i += 1, "Auditor");
		this.titlepool.put(i += 1, "Auditor");
		this.titlepool.put(i += 1, "Auditor");
		this.titlepool.put(i += 1, "Managing Auditor");
		this.titlepool.put(i += 1, "Bell Man");
		this.titlepool.put(i += 1, "Bell Man");
		this.titlepool.put(i += 1, "Bell Man");
		this.titlepool.put(i += 1, "Bell Man");
		this.titlepool.put(i += 1, "Captain");
		this.titlepool.put(i += 1, "Captain");
		this.titlepool.put(i += 1, "Chauffer");
		this.titlepool.put(i += 1, "Chauffer");
		this.titlepool.put(i += 1, "Chauffer");
		this.titlepool.put(i += 1, "Chauffer");
		this.titlepool.put(i += 1, "Room Boy");
		this.titlepool.put(i += 1, "Room Boy");
		this.titlepool.put(i += 1, "Room Boy");
		this.titlepool.put(i += 1, "Room Boy");
		this.titlepool.put(i += 1, "Room Boy");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "House Keeper");
		this.titlepool.put(i += 1, "Executive Chef");
		this.titlepool.put(i += 1, "Chief Chinese Chef");
		this.titlepool.put(i += 1, "Bar Tender");
		this.titlepool.put(i += 1, "Bar Tender");
		this.titlepool.put(i += 1, "Bar Tender");
		this.titlepool.put(i += 1, "PR Assistant");
		this.titlepool.put(i += 1, "PR Assistant");
		this.titlepool.put(i += 1, "PR Assistant");
		this.titlepool.put(i += 1, "Artist");
		this.titlepool.put(i += 1, "PR Manager");
		this.titlepool.put(i += 1, "Security Manager");
		this.titlepool.put(i += 1, "Security Guard");
		this.titlepool.put(i += 1, "Security Guard");
		this.titlepool.put(i += 1, "Security Guard");
		this.titlepool.put(i += 1, "Security Guard");
		this.titlepool.put(i += 1, "Security Guard");
		this.titlepool.put(i += 1, "Assistant Banquet Service");
		this.titlepool.put(i += 1, "Assistant Banquet Service");
		this.titlepool.put(i += 1, "Mgr. Banquet Service");
		this.titlepool.put(i += 1, "Director House Keeping");
		this.titlepool.put(i += 1, "Landscape Achitect");
		this.titlepool.put(i += 1, "Threads Resolver");
		this.titlepool.put(i += 1, "VP Gardener");
		this.titlepool.put(i += 1, "Yoga Coach");
		this.titlepool.put(i += 1, "Web Designer");
		this.titlepool.put(i += 1, "VP Nutrition Consultant");
		this.titlepool.put(i += 1, "Executive Delivery Driver");
		this.titlepool.put(i += 1, "Junior Valet");
		this.titlepool.put(i += 1, "Junior Valet");
		this.titlepool.put(i += 1, "Junior Valet");
		this.titlepool.put(i += 1, "Senior Valet");
		this.titlepool.put(i += 1, "Valet Broker");

		this.current_selected_photoid = -1;
		this.current_selected_photoid_timestamp = Calendar.getInstance()
				.getTimeInMillis();

		// With 16 sections warpSpinning leaves the angles unchanged, because 16 is not above
		// comfortPack (20).
		this.sections = 16;
		this.theta = 0;
		this.theta_step = 360.0 / this.sections;
		this.R = 6.8f;

		this.detectables = new Hashtable<Integer, GLDetectable>();
		this.drawables = new HashMap<Long, GLDetectable>();
	}

	static boolean printed = false;

	/**
	 * Element counts up to this value skip warping entirely; sparse_interval is the spacing in
	 * degrees on the sparse arcs, and dense_angle is how far each dense arc reaches on either side
	 * of 0 and 180 degrees.
	 */
	public static final int comfortPack = 20;
	public static final double sparse_interval = 18;
	public static final double sparse_angle = 80;
	public static final double dense_angle = 10;
	/**
	 * cutoff_angle_2 to 4 hold the unwarped angle at which a pass first entered the second dense
	 * arc, the second sparse arc and the last dense arc; the flipped flags let each be captured
	 * only once per pass. They are static and shared by every caller.
	 */
	static double cutoff_angle_1 = 0;
	static double cutoff_angle_2 = 0;
	static double cutoff_angle_3 = 0;
	static double cutoff_angle_4 = 0;
	static boolean cutoff_angle_2_flipped = false;
	static boolean cutoff_angle_3_flipped = false;
	static boolean cutoff_angle_4_flipped = false;

	protected int sections;

	/**
	 * Base angle for the next element made by init, which adds one step per element created and
	 * does not reset it.
	 */
	protected double theta;
	protected double theta_step;
	protected float R;

	/**
	 * Treats o_angle as not yet reduced, so it is taken mod 360 first.
	 */
	public static double warpSpinning(int warp_index, double o_angle,
			int ttl_objects) {
		return warpSpinning(warp_index, o_angle, ttl_objects, false);
	}

	/*
	 * maps an angle on the torus to a warped angle: objects are packed densely
	 * around 0 and 180 degrees and spread sparsely in between
	 */
	public static double warpSpinning(int warp_index, double o_angle,
			int ttl_objects, boolean angleModulied) {
		// Index 0 marks the start of a pass: clearing the flags lets the first angle beyond each
		// later boundary be recorded again.
		if (warp_index == 0) {
			cutoff_angle_2_flipped = false;
			cutoff_angle_3_flipped = false;
			cutoff_angle_4_flipped = false;
		}
		// Returned as given, without reduction mod 360.
		if (ttl_objects <= comfortPack)
			return o_angle;
		double angle = 0.0;

		if (!angleModulied) {
			angle = MathConstants.floatingMod(o_angle, 360);
		} else {
			angle = o_angle;
		}

		// Example with 40 objects: 10 per quarter, 6 dense and 4 sparse, normal_interval 9,
		// dense_interval 10/6, so cutoff_angle_1 = 54. Since ttl_objects is above 20 here, a
		// quarter holds at least 5 and ghetto_objects is at least 1, so the division below cannot
		// be by zero.
		int objects_in_one_q = ttl_objects / 4;
		
		int villa_objects=4;
		int ghetto_objects = objects_in_one_q-villa_objects  ; // dense packed
		double normal_interval = 360.0 / ttl_objects;
		double dense_interval = dense_angle/ ghetto_objects;

		cutoff_angle_1 = ghetto_objects * normal_interval;
		int cutoff_index_1 = (int) (cutoff_angle_1 / normal_interval);
		int cutoff_index_2 = (int) (cutoff_angle_2 / normal_interval);
		int cutoff_index_3 = (int) (cutoff_angle_3 / normal_interval);
		int cutoff_index_4 = (int) (cutoff_angle_4 / normal_interval);

		if (!printed) {
			printed = true;

		}
		if (cutoff_index_4 - cutoff_index_3 < cutoff_index_2 - cutoff_index_1) {
			cutoff_index_4 += 1;
		}

		int index = (int) Math.round(angle / normal_interval);
		// First dense arc: each object step shrinks to dense_interval, so [0, cutoff_angle_1) maps
		// onto [0, dense_angle); with 40 objects, 27 becomes 27 * (10/6) / 9 = 5.
		if (angle >= 0 && angle < cutoff_angle_1) {
			angle = angle * dense_interval / normal_interval;
		} else {
			double angle_saved = angle;
			// Sparse arc: each object step grows to sparse_interval degrees, starting at
			// dense_angle; with 40 objects, 63 becomes (63 - 54) / 9 * 18 + 10 = 28.
			angle = (angle - cutoff_angle_1) * sparse_interval
					/ normal_interval
					+ dense_angle;
			// Past 170 the sparse mapping would run into the dense arc around 180, so the raw
			// angle is remapped from the boundary recorded for this pass.
			if (angle <= 180 - dense_angle) {
			} else {
				// Only the first angle that crosses this boundary in a pass is stored, so the
				// order in which the caller supplies angles decides where the arc starts.
				if (!cutoff_angle_2_flipped) {
					cutoff_angle_2 = angle_saved;
					cutoff_angle_2_flipped = true;
				}
				angle = angle_saved;
				// Packs again at dense_interval per object from 170; angles that land past 190 go
				// on to the second sparse arc, and those past 350 to the last dense arc ending at
				// 360.
				angle = (angle - cutoff_angle_2) * dense_interval
						/ normal_interval + (180 - dense_angle);
				if (angle <= 180 + dense_angle) {
				} else {
					if (!cutoff_angle_3_flipped) {
						cutoff_angle_3 = angle_saved;
						cutoff_angle_3_flipped = true;
					}
					angle = angle_saved;
					angle = (angle - cutoff_angle_3) * sparse_interval
							/ normal_interval + (180 + dense_angle);
					if (angle <= 360 - dense_angle) {
					} else {
						if (!cutoff_angle_4_flipped) {
							cutoff_angle_4 = angle_saved;
							cutoff_angle_4_flipped = true;
						}
						angle = angle_saved;
						angle = (angle - cutoff_angle_4) * dense_interval
								/ normal_interval + (360 - dense_angle);
					}
				}
			}
		}
		return angle;
	}

	/**
	 * Adds delta to the total rotation and repositions every cuboid, using its own theta plus that
	 * total, reduced mod 360, as a TreeMap key so warpSpinning sees ascending angles. Two cuboids
	 * with equal reduced angles share one key, so only one of them is kept and moved on that call.
	 */
	public void torus_delta_rotate(float delta) {
		this.sigma_delta += delta;
		int i = 0;
		/* sorted by angle so the cutoffs in warpSpinning are met in order */
		Map<Double, GLDetectable> moduli_angles = new TreeMap<Double, GLDetectable>();
		
		Iterator<Entry<Long, GLDetectable>> ite = this.drawables.entrySet()
				.iterator();

		while (ite.hasNext()) {
			Entry<Long, GLDetectable> entry = ite.next();
			// Elements that are not DetectableCuboid are not positioned, yet they still count in
			// the total passed to warpSpinning.
			if (entry.getValue() instanceof DetectableCuboid) {
				double local_theta = ((DetectableCuboid) entry.getValue())
						.getTheta();
				moduli_angles.put(MathConstants.floatingMod(local_theta
						+ this.sigma_delta, 360), entry.getValue());
			}
		}
		Iterator<Entry<Double, GLDetectable>> iterators2 = moduli_angles
				.entrySet().iterator();

		// Starting at 0 makes the first warpSpinning call of this pass clear the boundary flags;
		// the key is already reduced, so warpSpinning is told not to reduce it again.
		i = 0;
		while (iterators2.hasNext()) {
			Entry<Double, GLDetectable> entry = iterators2.next();
			// update angle in detectable, for rendering.
			double phi = warpSpinning(i /* this warp index should be removed */,
					entry.getKey(), drawables.size(), true);
			// Places the cuboid on a circle of radius R in the x-z plane with y fixed at 0; at phi
			// 90 this gives x near 0 and z = R.
			float x = (float) (this.R * Math.cos(MathConstants
					.degreesToRadian(phi)));
			float y = 0;
			float z = (float) (this.R * Math.sin(MathConstants
					.degreesToRadian(phi)));
			 ((DetectableCuboid)
			 entry.getValue()).setGlobal_position(x, y, z);
			((DetectableCuboid) entry.getValue()).setSigma_delta(sigma_delta);
			((DetectableCuboid) entry.getValue()).setWarpedAngle(phi);
			i++;
		}
	}

	public void init() {
		init(this.sections);
	}

	/**
	 * Replaces all elements with newSize new cuboids and assigns picking colors afresh, so ids or
	 * colors kept from an earlier call no longer resolve; newSize 0 leaves both maps empty.
	 */
	public void init(int newSize) {
		this.drawables.clear();
		this.detectables.clear();

		// This local hides the field of the same name and is derived from newSize, not sections.
		double theta_step = 360.0 / newSize;
		for (int i = 0; i < newSize; i++) {

			// Uses the base angle before this element's step is added; for newSize of 20 or fewer
			// the angle comes back unchanged and unreduced.
			double warpedTheta =
			warpSpinning(i, this.theta + this.sigma_delta, newSize);
			float x = (float) (this.R * Math.cos(MathConstants
					.degreesToRadian(warpedTheta)));
			float y = 0;
			float z = (float) (this.R * Math.sin(MathConstants
					.degreesToRadian(warpedTheta)));

			DetectableCuboid dc = new IconCuboid(new MathPoint3(x, y, z));
			dc.setMinMax(-1f, 1f, -1f * 0.83f, 1f * 0.83f, -0.15f, 0.15f);
			dc.setTheta(this.theta);
			dc.setWarpedAngle(warpedTheta);
			this.theta += theta_step;
			// Materials repeat every five elements: indices 0, 5, 10 get GREY, 1, 6, 11 get BRASS,
			// and so on.
			switch (i % 5) {
			case 1:
				dc.setDefault_front_material(GLMaterialf.BRASS);

				break;
			case 2:
				dc.setDefault_front_material(GLMaterialf.BLUE_SHINY);

				break;
			case 3:
				dc.setDefault_front_material(GLMaterialf.RED_PLASTIC);

				break;
			case 4:
				dc.setDefault_front_material(GLMaterialf.WHITE_SHINY);

				break;

			default:
				dc.setDefault_front_material(GLMaterialf.GREY);

			}
			this.drawables.put(dc.getiD(), dc);
		}

		/*
		 * each drawable gets a unique color index for picking
		 */
		int colordindex_base = 4080;

		Iterator<Entry<Long, GLDetectable>> iterator = this.drawables
				.entrySet().iterator();
		while (iterator.hasNext()) {
			int color_allbits = colordindex_base++;
			byte r = (byte) ((color_allbits & 0xFF0000) >> 16);
			byte g = (byte) ((color_allbits & 0xFF00) >> 8);
			byte b = (byte) ((color_allbits & 0xFF));

			GLDetectable de = iterator.next().getValue();
			de.setColorindex(r, g, b, (byte) 0xFF);
			// Lookups must use this alpha-qualified value, since getDetectableCandidates compares
			// keys exactly.
			int index = 0xff000000 | color_allbits;

			detectables.put(index, de);
		}
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; every later call returns
	 * it.
	 */
	public static synchronized DrawableCollection getInstance() {
		if (instance == null) {
			instance = new DrawableCollection();
		}
		return instance;
	}

	/**
	 * Renders each element's detection pass in the id map's iteration order; draw below does the
	 * same for the visible pass.
	 */
	public void drawDetectable(GLAutoDrawable drawable) {
		Iterator<Entry<Long, GLDetectable>> iterator = this.drawables
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Long, GLDetectable> entry = iterator.next();
			entry.getValue().drawDetectable(drawable);
		}
	}

	public void draw(GLAutoDrawable drawable) {
		Iterator<Entry<Long, GLDetectable>> iterator = this.drawables
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Long, GLDetectable> entry = iterator.next();
			entry.getValue().draw(drawable);
		}
	}

	/**
	 * The index is used as an element id, not a position, and nothing happens when no element has
	 * that id.
	 */
	public void setElement(int i, Texture texture, String title) {
		if (this.drawables.get(new Long(i)) != null) {
			this.drawables.get(new Long(i)).setTexture(texture);
			this.drawables.get(new Long(i)).setTitle(title);

		}
	}
}
