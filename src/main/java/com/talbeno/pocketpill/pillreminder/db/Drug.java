/*
 * Maps a row of drugs. The four dose fields are addressed by dose-time index through getDose and
 * setDose. hasDoseOnDate combines scheduleEnd with the repeat mode to decide whether a day has
 * doses, and getDose(int, Date) and getNextScheduledDate build on that answer. Day-only values,
 * the schedule end and the expiry date, are stored as Date and exposed as Joda LocalDate in the
 * default time zone.
 */
package com.talbeno.pocketpill.pillreminder.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talbeno.pocketpill.pillreminder.model.Dose;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A medication of the pill reminder: its doses for the four dose times (0 morning, 1 noon,
 * 2 evening, 3 night), its schedule (repeat mode 0 daily, 1 every repeatArg days from repeatOrigin,
 * 2 on the weekdays whose bits are set in repeatArg, bit 0 being Monday), supply and look.
 */
@DatabaseTable(tableName = "drugs")
public class Drug extends BaseEntity {
	/**
	 * Values of repeatMode; 0, like any other value not listed, means every day in hasDoseOnDate.
	 */
	public static final int REPEAT_EVERY_N_DAYS = 1;
	public static final int REPEAT_WEEKDAYS = 2;

	@DatabaseField
	private String name;
	@DatabaseField
	private int icon;
	@DatabaseField
	private boolean active = true;
	@DatabaseField
	private String comment;
	@DatabaseField
	private long brandId;
	@DatabaseField
	private String brandServerKey;
	@DatabaseField
	private int tabletcolor;
	@DatabaseField
	private int tabletShape;
	/**
	 * Whole units; getCurrentSupply wraps the value in a new Dose on each call.
	 */
	@DatabaseField
	private int currentSupply;
	@DatabaseField
	private int doseMorning;
	@DatabaseField
	private int doseNoon;
	@DatabaseField
	private int doseEvening;
	@DatabaseField
	private int doseNight;
	/**
	 * Zero means the supply is not tracked, and DoseEventDao.create then leaves currentSupply
	 * alone.
	 */
	@DatabaseField
	private int refillSize;
	@DatabaseField
	private int repeatMode;
	/**
	 * Its meaning depends on repeatMode: a day interval, or a weekday bit mask.
	 */
	@DatabaseField
	private long repeatArg;
	/**
	 * Start day of the every-N-days count; only its calendar day is used.
	 */
	@DatabaseField
	private Date repeatOrigin;
	@DatabaseField
	private int sortRank;
	@DatabaseField
	private Date lastAutoDoseEventCreationDate;
	@DatabaseField
	private Date lastScheduleUpdateDate;
	@DatabaseField
	private boolean hasAutoDoseEvents;
	/**
	 * Stored as the column patient_id, which DoseEventQueries.getAllDrugs filters on; only the
	 * patient's id is written to this row.
	 */
	@DatabaseField(foreign = true)
	private Patient patient;
	@DatabaseField
	private Date scheduleEnd;
	@DatabaseField
	private boolean asNeeded;
	@DatabaseField
	private Date expiryDate;
	@DatabaseField
	private String serverResponseId;

	public Drug() {
		// A new drug starts with a new Patient object, so a drug is never without one unless
		// setPatient is given null.
		patient = new Patient();
	}

	public static Drug get(int id) {
		return DoseEventDao.get(Drug.class, id);
	}

	public Dose getDose(int doseTime) {
		switch (doseTime) {
			case 0: return new Dose(doseMorning);
			case 1: return new Dose(doseNoon);
			case 2: return new Dose(doseEvening);
			case 3: return new Dose(doseNight);
			// Dose times run from 0 to 3; any other value throws.
			default: throw new IllegalArgumentException("doseTime=" + doseTime);
		}
	}

	/** The dose of that dose time on that day: zero on a day without doses. */
	public Dose getDose(int doseTime, Date date) {
		// For example, a drug taken every 2 days from Monday has no Tuesday doses, so Tuesday
		// gives Dose.ZERO whatever doseNoon holds.
		return hasDoseOnDate(date) ? getDose(doseTime) : Dose.ZERO;
	}

	public void setDose(int doseTime, Dose dose) {
		// A null dose sets the slot to 0.
		final int value = dose == null ? 0 : dose.numerator();
		switch (doseTime) {
			case 0: doseMorning = value; break;
			case 1: doseNoon = value; break;
			case 2: doseEvening = value; break;
			case 3: doseNight = value; break;
			default: throw new IllegalArgumentException("doseTime=" + doseTime);
		}
	}

	public Dose[] getSimpleSchedule() {
		// Ordered by dose time: morning, noon, evening, night.
		return new Dose[] { getDose(0), getDose(1), getDose(2), getDose(3) };
	}

	/** Only the simple schedule (getSimpleSchedule) is kept, so there are no other schedules. */
	public List<Object> getSchedules() {
		return Collections.emptyList();
	}

	public boolean hasDoseOnDate(Date date) {
		// The conversion uses the default time zone, so days follow the device's local calendar.
		final LocalDate day = LocalDate.fromDateFields(date);
		// The end day itself still has doses; only the days after it are cut off.
		if (scheduleEnd != null && day.isAfter(LocalDate.fromDateFields(scheduleEnd))) {
			return false;
		}
		switch (repeatMode) {
			case REPEAT_EVERY_N_DAYS:
				// Without an origin, or with an interval of zero or less, the drug counts as
				// daily.
				if (repeatOrigin == null || repeatArg <= 0) {
					return true;
				}
				final int days = Days.daysBetween(LocalDate.fromDateFields(repeatOrigin), day).getDays();
				// Days before the origin never match. With repeatArg 3 and an origin on the 1st,
				// the 1st, 4th and 7th match, being 0, 3 and 6 days on.
				return days >= 0 && days % repeatArg == 0;
			case REPEAT_WEEKDAYS:
				// Joda numbers Monday 1 to Sunday 7, so bit 0 is Monday and bit 6 is Sunday; a
				// mask of 5 (bits 0 and 2) means Monday and Wednesday.
				return (repeatArg & (1 << (day.getDayOfWeek() - 1))) != 0;
			default:
				return true;
		}
	}

	/** The first day from date on (within a year) that has doses, or null. */
	public LocalDate getNextScheduledDate(LocalDate date) {
		// Tests 367 days in a row, starting with date itself. An interval longer than that, an
		// empty weekday mask or a schedule end before date gives null.
		for (int i = 0; i <= 366; ++i) {
			final LocalDate d = date.plusDays(i);
			// toDate gives local midnight of d, which hasDoseOnDate converts back to the same day.
			if (hasDoseOnDate(d.toDate())) {
				return d;
			}
		}
		return null;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public int getIcon() { return icon; }
	public void setIcon(int icon) { this.icon = icon; }

	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }

	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }

	public long getBrandId() { return brandId; }
	public void setBrandId(long brandId) { this.brandId = brandId; }

	public String getBrandServerKey() { return brandServerKey; }
	public void setBrandServerKey(String brandServerKey) { this.brandServerKey = brandServerKey; }

	public int getTabletcolor() { return tabletcolor; }
	public void setColor(int color) { this.tabletcolor = color; }

	public int getTabletShape() { return tabletShape; }
	public void setTabletShape(int tabletShape) { this.tabletShape = tabletShape; }

	public Dose getCurrentSupply() { return new Dose(currentSupply); }
	public void setCurrentSupply(Dose currentSupply) { this.currentSupply = currentSupply == null ? 0 : currentSupply.numerator(); }

	public int getRefillSize() { return refillSize; }
	public void setRefillSize(int refillSize) { this.refillSize = refillSize; }

	public int getRepeatMode() { return repeatMode; }
	public void setRepeatMode(int repeatMode) { this.repeatMode = repeatMode; }

	public long getRepeatArg() { return repeatArg; }
	public void setRepeatArg(long repeatArg) { this.repeatArg = repeatArg; }

	public Date getRepeatOrigin() { return repeatOrigin; }
	public void setRepeatOrigin(Date repeatOrigin) { this.repeatOrigin = repeatOrigin; }

	public int getSortRank() { return sortRank; }
	public void setSortRank(int sortRank) { this.sortRank = sortRank; }

	public Date getLastAutoDoseEventCreationDate() { return lastAutoDoseEventCreationDate; }
	public void setLastAutoDoseEventCreationDate(Date date) { this.lastAutoDoseEventCreationDate = date; }

	public Date getLastScheduleUpdateDate() { return lastScheduleUpdateDate; }
	public void setLastScheduleUpdateDate(Date date) { this.lastScheduleUpdateDate = date; }

	public boolean hasAutoDoseEvents() { return hasAutoDoseEvents; }
	public void setHasAutoDoseEvents(boolean hasAutoDoseEvents) { this.hasAutoDoseEvents = hasAutoDoseEvents; }

	public Patient getPatient() { return patient; }
	public void setPatient(Patient patient) { this.patient = patient; }

	/**
	 * Null when no end is set; hasDoseOnDate then applies no cut-off.
	 */
	public LocalDate getScheduleEndDate() { return scheduleEnd == null ? null : LocalDate.fromDateFields(scheduleEnd); }
	public void setScheduleEndDate(LocalDate date) { this.scheduleEnd = date == null ? null : date.toDate(); }

	public boolean isAsNeeded() { return asNeeded; }
	public void setAsNeeded(boolean asNeeded) { this.asNeeded = asNeeded; }

	public LocalDate getExpiryDate() { return expiryDate == null ? null : LocalDate.fromDateFields(expiryDate); }
	public void setExpiryDate(LocalDate date) { this.expiryDate = date == null ? null : date.toDate(); }

	public String getserverResponseId() { return serverResponseId; }
	public void setserverResponseId(String serverResponseId) { this.serverResponseId = serverResponseId; }

	/** Covers every field that the edit screen can change, so an edit changes the hash. */
	@Override
	public int hashCode() {
		// Boxes the fields into an array in this fixed order. lastScheduleUpdateDate and patient
		// are not included, so changing only those keeps the hash.
		return Arrays.hashCode(new Object[] { id, name, icon, active, comment, brandId, brandServerKey,
				tabletcolor, tabletShape, currentSupply, doseMorning, doseNoon, doseEvening, doseNight,
				refillSize, repeatMode, repeatArg, repeatOrigin, sortRank, lastAutoDoseEventCreationDate,
				hasAutoDoseEvents, scheduleEnd, asNeeded, expiryDate, serverResponseId });
	}

	public static class NameComparator implements Comparator<Drug> {
		@Override
		public int compare(Drug lhs, Drug rhs) {
			// String.valueOf turns a null name into "null", so a drug without a name sorts as that
			// text instead of throwing.
			return String.valueOf(lhs.getName()).compareToIgnoreCase(String.valueOf(rhs.getName()));
		}
	}
}
