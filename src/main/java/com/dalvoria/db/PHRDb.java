/*
 * Keeps a personal health record in one on-device SQLite database. A login table holds each user's
 * account and profile, and about twenty other tables hold records tied to that user by a uid
 * column matching login.rowid. The outer class wraps one SQLiteDatabase handle taken from the
 * inner SQLiteOpenHelper, which creates every table the first time the file is opened. Callers
 * construct the class, call openConnection, use the insert, update, getValues and delete methods,
 * then call closeConnection. Inserts and updates copy arguments into ContentValues keyed by column
 * names that must match the CREATE statements held in the string constants.
 */
package com.dalvoria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

public class PHRDb {

	/**
	 * Passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade on existing files
	 * instead of onCreate.
	 */
	public static final int DB_VERSION = 1;
	/**
	 * Every PHRDb instance opens this same file, so data written through one instance is seen by
	 * the others.
	 */
	public static final String DB_NAME = "phr_db.db";

	/**
	 * The account table; its rowid is the value the other tables store in their uid column.
	 */
	private static final String TABLE_NAME = "login";

	/**
	 * Used only to build the FOREIGN KEY clauses. These column constants must match the CREATE
	 * strings exactly, because a key naming an unknown column makes the insert or update fail.
	 */
	private static final String ROWID = "rowid";
	private static final String FirstName = "firstname";
	private static final String LastName = "lastname";
	private static final String Email = "email";
	private static final String Password = "password";
	private static final String Question1 = "question1";
	private static final String Question2 = "question2";
	private static final String Question3 = "question3";
	private static final String Answer1 = "answer1";
	private static final String Answer2 = "answer2";
	private static final String Answer3 = "answer3";
	private static final String UID = "uid";
	private static final String PhysicianName = "pname";
	private static final String phone = "phone";
	private static final String exchange = "exchange";
	private static final String PID = "pid";

	/**
	 * Created in the constructor; it creates the file and hands out the database handle.
	 */
	PHRHelper helper;
	/**
	 * Null until openConnection runs. Every data method dereferences it, so calling one first
	 * raises a NullPointerException, which most of them catch and drop.
	 */
	SQLiteDatabase db;
	/**
	 * Set by the helper's constructor, not by PHRDb itself.
	 */
	Context con;

	/**
	 * Only builds the helper; no file is opened or created until openConnection.
	 */
	public PHRDb(Context c) {
		helper = new PHRHelper(c);
	}

	/**
	 * On a new install, the first call runs PHRHelper.onCreate before returning. It must precede
	 * every other data method.
	 */
	public void openConnection() {
		db = helper.getWritableDatabase();
	}

	/**
	 * The null check lets this run when openConnection was never called. db still points at the
	 * closed handle afterwards, so openConnection must run again before more work.
	 */
	public void closeConnection() {
		if (db != null)
			db.close();
	}

	/**
	 * Adds one screening row for user uid. Exceptions are caught and dropped.
	 * SQLiteDatabase.insert reports failure by returning -1, and that value is not passed back, so
	 * the caller gets no signal either way.
	 */
	public void insertValuesHealth(int uid, String screening, String date,
			String finding) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("screening", screening);
			c.put("date", date);
			c.put("finding", finding);
			db.insert("health_screenings", null, c);

		} catch (Exception e) {

		}
	}

	/**
	 * Unlike updateAppointment, this also writes type. Errors are printed to the stack trace and
	 * not rethrown.
	 */
	public void insertValuesAppointment(int uid, String appName, String date,
			String time, String notes, String type) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("name", appName);
			c.put("date", date);
			c.put("time", time);
			c.put("notes", notes);
			c.put("type", type);
			db.insert("appointment", null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All readings are stored as text, so sorting by them is textual: '120' sorts before '90'.
	 * typeOfWeight goes to column weight_measure.
	 */
	public void insertValuesBPLog(int uid, String arm, String position,
			String systolic, String diastolic, String pulse, String weight,
			String typeOfWeight, String date) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("arm", arm);
			c.put("position", position);
			c.put("systolic", systolic);
			c.put("diastolic", diastolic);
			c.put("pulse", pulse);
			c.put("weight", weight);
			c.put("weight_measure", typeOfWeight);
			c.put("date", date);

			db.insert("bloodpressure", null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One aid per row; a user with several aids gets several rows.
	 */
	public void insertValuesAncillaryAids(int uid, String ancillary) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("ancillary_aid", ancillary);

			db.insert("ancillary_aids", null, c);
		} catch (Exception e) {

		}
	}

	/**
	 * Creates the account row. dob, gender, bloodgroup and primarycare start as empty strings so
	 * updatePatientInfo can fill them later. The photo column is not written and stays null. The
	 * new rowid becomes the user's uid in every other table.
	 */
	public void insertValues(String firstname, String lastname, String email,
			String password, String question1, String question2,
			String question3, String answer1, String answer2, String answer3,
			Bitmap photo) {
		try {
			ContentValues c = new ContentValues();
			c.put(FirstName, firstname);
			c.put(LastName, lastname);
			c.put(Email, email);
			c.put("dob", "");
			c.put("gender", "");
			c.put("bloodgroup", "");
			c.put(Password, password);
			c.put(Question1, question1);
			c.put(Question2, question2);
			c.put(Question3, question3);
			c.put(Answer1, answer1);
			c.put(Answer2, answer2);
			c.put(Answer3, answer3);
			c.put("primarycare", "");
			db.insert(TABLE_NAME, null, c);
		} catch (Exception e) {

		}
	}

	/**
	 * One row per medication for user uid. Failures, including a missing db, are dropped without
	 * output.
	 */
	public void insertIntoCurrentMedication(int uid, String medication,
			String dose, String physician, String indication, String date,
			String note) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("medication", medication);
			c.put("dose", dose);
			c.put("physician", physician);
			c.put("indication", indication);
			c.put("date", date);
			c.put("note", note);
			db.insert("current_medication", null, c);
		} catch (Exception e) {

		}
	}

	/**
	 * Uses insertOrThrow and rethrows, so, unlike most inserts here, a constraint or SQL error
	 * reaches the caller as an SQLException. The id column is not written here.
	 */
	public void insertIntoDietLog(int uid, String date, String time,
			String food, int id, String category, String updated) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("date", date);
			c.put("time", time);
			c.put("food", food);
			c.put("category", category);
			c.put("updated", updated);
			db.insertOrThrow("dietlog", null, c);
		} catch (Exception e) {
			// Precise rethrow: the try block throws only unchecked exceptions, so no throws clause
			// is needed.
			throw e;
		}
	}

	/**
	 * where1 is a WHERE clause whose ? marks are bound from whereargs in order. For example,
	 * "p_id=?" with {"4"} rewrites only the row with p_id 4, while a null where1 rewrites every
	 * dietlog row. This writes id but leaves uid and updated unchanged.
	 */
	public void updateDietLog(String where1, String date, String time,
			String food, int id, String category, String updated,
			String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("date", date);
			c.put("time", time);
			c.put("food", food);
			c.put("id", id);
			c.put("category", category);
			db.update("dietlog", c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One vaccine per row, with its date kept as text.
	 */
	public void insertValuesImmunization(int uid, String immunization,
			String date) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("immunization", immunization);
			c.put("date", date);

			db.insert("immunization", null, c);
		} catch (Exception e) {

		}
	}

	/**
	 * Same where1 and whereargs contract as updateDietLog; uid is not touched.
	 */
	public void updateImmunization(String where1, String immunization,
			String date, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("immunization", immunization);
			c.put("date", date);
			db.update("immunization", c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Phone numbers are stored as text exactly as given, with no format check.
	 */
	public void insertValuesEmergency(int uid, String name,
			String relationship, String workphone, String homephone,
			String mobilephone) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("name", name);
			c.put("relationship", relationship);
			c.put("workphone", workphone);
			c.put("homephone", homephone);
			c.put("mobilephone", mobilephone);
			db.insert("emergency", null, c);
		} catch (Exception e) {

		}
	}

	public void updateEmergency(String where1, String name,
			String relationship, String workphone, String homephone,
			String mobilephone, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("name", name);
			c.put("relationship", relationship);
			c.put("workphone", workphone);
			c.put("homephone", homephone);
			c.put("mobilephone", mobilephone);
			db.update("emergency", c, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites only the aid text of the matched rows.
	 */
	public void updateAncillaryAids(String where1, String ancillaryaids,
			String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("ancillary_aid", ancillaryaids);
			db.update("ancillary_aids", c, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * type, written by insertValuesAppointment, is left unchanged here.
	 */
	public void updateAppointment(String where1, String appName, String date,
			String time, String notes, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("name", appName);
			c.put("date", date);
			c.put("time", time);
			c.put("notes", notes);
			db.update("appointment", c, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites screening, date and finding of the matched rows; uid is kept.
	 */
	public void updateHealthScreenings(String where1, String screening,
			String date, String finding, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("screening", screening);
			c.put("date", date);
			c.put("finding", finding);
			db.update("health_screenings", c, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other update methods, this also rewrites uid, so passing a different uid moves
	 * the matched rows to that user.
	 */
	public void updateBloodPressure(String where1, int uid, String arm,
			String position, String systolic, String diastolic, String pulse,
			String weight, String typeOfWeight, String date, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("arm", arm);
			c.put("position", position);
			c.put("systolic", systolic);
			c.put("diastolic", diastolic);
			c.put("pulse", pulse);
			c.put("weight", weight);
			c.put("weight_measure", typeOfWeight);
			c.put("date", date);

			db.update("bloodpressure", c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures are dropped without a stack trace, unlike most update methods.
	 */
	public void updateCurrentMedication(String where1, String medication,
			String dose, String physician, String indication, String date,
			String note, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();

			c.put("medication", medication);
			c.put("dose", dose);
			c.put("physician", physician);
			c.put("indication", indication);
			c.put("date", date);
			c.put("note", note);
			db.update("current_medication", c, where1, whereargs);
		} catch (Exception e) {

		}
	}

	public void insertIntoUserPhysician(int uid, int pid) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put(PID, pid);

		} catch (Exception e) {

		}
	}

	/**
	 * surgery goes to column subcategory and datetime to column date; updateSurgery uses the same
	 * mapping.
	 */
	public void insertValuesForSurgeries(int uid, String category,
			String surgery, String datetime, String notes) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("category", category);
			c.put("subcategory", surgery);
			c.put("date", datetime);
			c.put("notes", notes);

			db.insert("surgery", null, c);
		} catch (Exception e) {

		}
	}

	/**
	 * Writes to allergy_subcategory, the per-user table; category_allergy and allergy_list hold
	 * the shared lists.
	 */
	public void insertValuesForAllergies(int uid, String category,
			String subcategory, String reaction, String treatment) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("category", category);
			c.put("subcategory", subcategory);
			c.put("reaction", reaction);
			c.put("treatment", treatment);
			db.insert("allergy_subcategory", null, c);
		} catch (Exception e) {

		}
	}

	/**
	 * The parameters phone and exchange shadow the column-name constants, so the constants are
	 * reached through PHRDb.
	 */
	public void insertValuesForPhysician(int uid, String pname, String phone,
			String exchange) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put(PhysicianName, pname);
			c.put(PHRDb.phone, phone);
			c.put(PHRDb.exchange, exchange);
			db.insert("physician", null, c);
		} catch (Exception e) {

		}
	}

	/**
	 * One restriction and its reason per row for user uid; errors are dropped.
	 */
	public void insertValuesForRestriction(int uid, String restriction,
			String reason) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("restriction", restriction);
			c.put("reason", reason);
			db.insert("physical_restriction", null, c);

		} catch (Exception e) {

		}
	}

	/**
	 * frequency and dose are free text; nothing here parses them.
	 */
	public void insertValuesForNonPrescription(int uid, String medication,
			String dose, String frequency, String reason) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("medication", medication);
			c.put("dose", dose);
			c.put("frequency", frequency);
			c.put("reason", reason);
			db.insert("non_prescription", null, c);

		} catch (Exception e) {

		}
	}

	/**
	 * medicalconditions and medicalhistory have identical columns; this and
	 * insertValuesForMedicalHistory differ only in the target table.
	 */
	public void insertValuesForMedical(int uid, String condition, String date,
			String treatment, String treatingphysician) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("condition", condition);
			c.put("date", date);
			c.put("treatment", treatment);
			c.put("treatingphysician", treatingphysician);
			db.insert("medicalconditions", null, c);

		} catch (Exception e) {

		}
	}

	/**
	 * Same column set as insertValuesForMedical, written to medicalhistory.
	 */
	public void insertValuesForMedicalHistory(int uid, String condition,
			String date, String treatment, String treatingphysician) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("condition", condition);
			c.put("date", date);
			c.put("treatment", treatment);
			c.put("treatingphysician", treatingphysician);
			db.insert("medicalhistory", null, c);

		} catch (Exception e) {

		}
	}

	/**
	 * Like insertIntoDietLog, this lets errors propagate as SQLException. The group parameter
	 * lands in column groups.
	 */
	public void insertValuesForInsurance(int uid, String name,
			String incCompany, String phone, String fax, String policy,
			String group, String identification, String memberid, String type) {
		try {
			ContentValues c = new ContentValues();
			c.put(UID, uid);
			c.put("name", name);
			c.put("incCompany", incCompany);
			c.put("phone", phone);
			c.put("fax", fax);
			c.put("policy", policy);
			c.put("groups", group);
			c.put("memberid", memberid);
			c.put("identification", identification);
			c.put("type", type);
			db.insertOrThrow("insurance", null, c);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Rewrites every descriptive column of the matched rows; uid stays as it was.
	 */
	public void updateInsurance(String where1, String name, String incCompany,
			String phone, String fax, String policy, String group,
			String identification, String memberid, String type,
			String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("name", name);
			c.put("incCompany", incCompany);
			c.put("phone", phone);
			c.put("fax", fax);
			c.put("policy", policy);
			c.put("groups", group);
			c.put("identification", identification);
			c.put("memberid", memberid);
			c.put("type", type);
			db.update("insurance", c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name is stored in firstname, and lastname is left as it is. The photo blob is replaced only
	 * when a bitmap is given, so passing null keeps the stored picture; the stored bytes come from
	 * Utility.getBytes.
	 */
	public void updatePatientInfo(String where1, String name, String gender,
			String dob, String bloodgroup, Bitmap photo, String primarycare,
			String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put(FirstName, name);
			c.put("dob", dob);
			c.put("gender", gender);
			c.put("bloodgroup", bloodgroup);
			c.put("primarycare", primarycare);

			if (photo != null)
				c.put("photo", Utility.getBytes(photo));

			db.update(TABLE_NAME, c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the given string to the password column unchanged, for every row the clause matches.
	 */
	public void updatePassword(String where1, String password,
			String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put(Password, password);
			db.update(TABLE_NAME, c, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces all three question and answer pairs together; pass the existing values to keep any
	 * of them.
	 */
	public void updateForgotPassword(String where1, String question1,
			String question2, String question3, String answer1,
			String answer2, String answer3, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put(Question1, question1);
			c.put(Question2, question2);
			c.put(Question3, question3);
			c.put(Answer1, answer1);
			c.put(Answer2, answer2);
			c.put(Answer3, answer3);
			db.update(TABLE_NAME, c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites medication, dose, frequency and reason; uid is kept.
	 */
	public void updateNonPrescription(String where1, String medication,
			String dose, String frequency, String reason, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("medication", medication);
			c.put("dose", dose);
			c.put("frequency", frequency);
			c.put("reason", reason);
			db.update("non_prescription", c, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * rowid is declared as INTEGER PRIMARY KEY, so it aliases SQLite's built-in rowid.
	 * AUTOINCREMENT keeps the ids of deleted users from being handed out again.
	 */
	private static final String CREATE_TABLE = "create table if not exists login(rowid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, firstname text ,  lastname text ,dob text ,gender text ,bloodgroup text , email text  , password text , question1 text , answer1 text , question2 text , answer2 text , question3 text , answer3 text ,photo blob, primarycare text)";

	private static final String physician_table = "create table if not exists  physician(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , pname text ,phone text  , exchange text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";

	private static final String surgery_procedures = "create table if not exists  surgery(s_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , category text ,subcategory text  ,date text  ,notes text  ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	/**
	 * Shared lookup list, not tied to any user; filled by insertValuesCategory.
	 */
	private static final String category_surgery = "create table if not exists category_surgery (cid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,category_name text )";
	private static final String category_allergy = "create table if not exists category_allergy (aid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,category_name text )";
	private static final String allergy_procedures = "create table if not exists  allergy_subcategory(a_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , category text ,subcategory text ,reaction text ,treatment text  ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	/**
	 * This and allergyList lack IF NOT EXISTS. onCreate runs only for a new file, where these
	 * tables cannot already exist.
	 */
	private static final String surgeriesList = "create table surgeries_list (sid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,surgery text ,c_id integer ,FOREIGN KEY(c_id) REFERENCES category_surgery(cid))";
	/**
	 * aid points at allergy_subcategory.a_id, the per-user allergy rows, not at category_allergy.
	 */
	private static final String allergyList = "create table allergy_list (al_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,allergy text ,aid integer ,FOREIGN KEY(aid) REFERENCES allergy_subcategory(a_id))";
	private static final String patient_info = "create table if not exists  patient_info(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , pname text ,dob text  , gender text ,bloodgroup text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String physical_restriction = "create table if not exists  physical_restriction(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , restriction text  , reason text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String medicalconditions = "create table if not exists  medicalconditions(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , condition text  ,date text ,treatment text ,treatingphysician text  ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String nonPrescription = "create table if not exists  non_prescription(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , medication text ,dose text ,frequency text ,reason text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String insurance = "create table if not exists  insurance(i_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , name text ,incCompany text  , phone text  , fax text , policy text , groups text ,identification text ,memberid text ,type text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String immunization_table = "create table if not exists  immunization(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , immunization text ,date text  , FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String medicalhistory = "create table if not exists  medicalhistory(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , condition text  ,date text ,treatment text ,treatingphysician text  ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String current_medication = "create table if not exists  current_medication(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , medication text ,dose text ,physician text ,indication text ,date text ,note text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String health_screenings = "create table if not exists  health_screenings(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , screening text ,date text ,finding text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String ancillary_aids = "create table if not exists  ancillary_aids(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , ancillary_aid text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String emergency = "create table if not exists  emergency(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , name text ,relationship text  , workphone text  , homephone text , mobilephone text , FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String appointments = "create table if not exists  appointment(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , name text ,date text  , time text ,notes text ,type text,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String bloodpressure = "create table if not exists  bloodpressure(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , arm text ,position text  , systolic text ,diastolic text ,pulse text,weight text,weight_measure text,date text,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";
	private static final String allergies_predefined = "create table if not exists allergies_predefined (p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,aid_name text )";
	/**
	 * id and updated are plain columns: insertIntoDietLog writes updated, and updateDietLog writes
	 * id.
	 */
	private static final String dietlog = "create table if not exists  dietlog(p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uid INTEGER , date text ,time text  , food text  , id INTEGER , category text , updated text ,FOREIGN KEY(uid) REFERENCES "
			+ TABLE_NAME + "(" + ROWID + "))";

	/**
	 * Inner rather than static, so the constructor can set the outer con field.
	 */
	class PHRHelper extends SQLiteOpenHelper {

		public PHRHelper(Context context) {
			// With DB_NAME and DB_VERSION, the platform calls onCreate for a new file or onUpgrade
			// when the stored version is lower.
			super(context, DB_NAME, null, DB_VERSION);
			con = context;
		}

		/**
		 * Runs once per database file, inside a transaction that the platform commits afterwards.
		 * Tables that others reference are created before them. If any statement throws, the rest
		 * are skipped and the exception is discarded. The transaction still commits with version 1
		 * recorded, so the skipped tables are not retried on later opens.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(CREATE_TABLE);
				db.execSQL(physician_table);
				db.execSQL(category_surgery);
				db.execSQL(surgeriesList);
				db.execSQL(surgery_procedures);
				db.execSQL(category_allergy);
				db.execSQL(allergy_procedures);
				db.execSQL(allergyList);
				db.execSQL(insurance);
				db.execSQL(physical_restriction);
				db.execSQL(medicalconditions);
				db.execSQL(nonPrescription);
				db.execSQL(patient_info);
				db.execSQL(immunization_table);
				db.execSQL(medicalhistory);
				db.execSQL(current_medication);
				db.execSQL(health_screenings);
				db.execSQL(ancillary_aids);
				db.execSQL(emergency);
				db.execSQL(appointments);
				db.execSQL(bloodpressure);
				db.execSQL(dietlog);
				db.execSQL(allergies_predefined);
			} catch (Exception e) {
			}
		}

		/**
		 * Called when DB_VERSION exceeds the stored version. It changes nothing, so edits to the
		 * CREATE strings reach only newly created files.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * Adds a shared surgery category; its generated cid is the id that insertValuesSurgery
	 * expects.
	 */
	public void insertValuesCategory(String cname) {
		try {
			ContentValues c = new ContentValues();
			c.put("category_name", cname);
			db.insert("category_surgery", null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a shared allergy category to category_allergy.
	 */
	public void insertValuesCategoryAllergy(String cname) {
		try {
			ContentValues c = new ContentValues();
			c.put("category_name", cname);
			db.insert("category_allergy", null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * id should be a cid from category_surgery so the surgeries_list row links to its category
	 * through c_id.
	 */
	public void insertValuesSurgery(String surgery, int id) {
		try {
			ContentValues c = new ContentValues();
			c.put("surgery", surgery);
			c.put("c_id", id);
			db.insert("surgeries_list", null, c);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores allergy in allergy_list with aid set to id, which the schema ties to
	 * allergy_subcategory.a_id.
	 */
	public void insertValuesAllergySubCategory(String allergy, int id) {
		try {
			ContentValues c = new ContentValues();
			c.put("allergy", allergy);
			c.put("aid", id);
			db.insert("allergy_list", null, c);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds a name to allergies_predefined; errors are dropped.
	 */
	public void insertAllergiesList(String allergyName) {
		try {
			ContentValues c = new ContentValues();
			c.put("aid_name", allergyName);
			db.insert("allergies_predefined", null, c);
		} catch (Exception e) {
		}

	}

	/**
	 * Runs raw SQL with no bound arguments; the caller owns the returned cursor and must close it.
	 * If the first rawQuery throws, the same call runs once more outside the try, so a repeated
	 * failure reaches the caller.
	 */
	public Cursor getValues(String query) {
		try {
			return db.rawQuery(query, null);
		} catch (Exception e) {
		}
		return db.rawQuery(query, null);
	}

	/**
	 * params bind to ? marks in order: "select * from insurance where uid=?" with {"2"} returns
	 * user 2's policies. Retries once, as in the overload above.
	 */
	public Cursor getValues(String query, String[] params) {
		try {
			return db.rawQuery(query, params);
		} catch (Exception e) {
		}
		return db.rawQuery(query, params);
	}

	/**
	 * The where clause "1" matches every row. A non-null clause makes delete return the number of
	 * rows removed, for example 5 for a five-row table. Exceptions, such as an unknown table name,
	 * reach the caller.
	 */
	public int deleteAll(String tablename) {
		return db.delete(tablename, "1", null);
	}

	/**
	 * Removes the rows matched by where with whereargs bound; a null where removes every row of
	 * the table. Errors are dropped.
	 */
	public void deleteOneRecord(int rowId, String tablename,
			String[] whereargs, String where) {
		try {
			db.delete(tablename, where, whereargs);
		}

		catch (Exception e) {
		}
	}

	/**
	 * Updates physician rows. The constant phone and the parameter Phone differ only in case, so
	 * phone is the column name and Phone the value.
	 */
	public void update(String where1, String pname, String Phone,
			String Exchange, String[] whereargs) {
		try {
			ContentValues values = new ContentValues();
			values.put(PhysicianName, pname);
			values.put(phone, Phone);
			values.put(exchange, Exchange);
			db.update("physician", values, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites restriction and reason of the matched physical_restriction rows.
	 */
	public void updateRestriction(String where1, String restriction,
			String reason, String[] whereargs) {
		try {
			ContentValues values = new ContentValues();
			values.put("restriction", restriction);
			values.put("reason", reason);
			db.update("physical_restriction", values, where1, whereargs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Targets medicalconditions; updateMedicalHistory does the same for medicalhistory.
	 */
	public void updateMedicalConditions(String where1, String condition,
			String date, String treatment, String treatingPhysician,
			String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("condition", condition);
			c.put("date", date);
			c.put("treatment", treatment);
			c.put("treatingphysician", treatingPhysician);
			db.update("medicalconditions", c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same columns as updateMedicalConditions, applied to medicalhistory.
	 */
	public void updateMedicalHistory(String where1, String condition,
			String date, String treatment, String treatingPhysician,
			String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("condition", condition);
			c.put("date", date);
			c.put("treatment", treatment);
			c.put("treatingphysician", treatingPhysician);
			db.update("medicalhistory", c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same column mapping as insertValuesForSurgeries: surgery to subcategory and
	 * datetime to date.
	 */
	public void updateSurgery(String where1, String category, String surgery,
			String datetime, String notes, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("category", category);
			c.put("subcategory", surgery);
			c.put("date", datetime);
			c.put("notes", notes);
			db.update("surgery", c, where1, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The clause parameter is named where rather than where1 but follows the same contract; uid is
	 * not touched.
	 */
	public void updateAllergy(String where, String category, String subcategory,
			String reaction, String treatment, String[] whereargs) {
		try {
			ContentValues c = new ContentValues();
			c.put("category", category);
			c.put("subcategory", subcategory);
			c.put("reaction", reaction);
			c.put("treatment", treatment);
			db.update("allergy_subcategory", c, where, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
