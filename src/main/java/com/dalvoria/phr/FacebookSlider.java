/*
 * Runs the main screen of the health record app after login. A horizontal slide view holds a menu
 * list beside a content area, and picking a menu row clears that area and rebuilds one record
 * section for the user in MainActivity.loggedIn. Each section opens a new PHRDb connection, reads
 * its table into one of the public static lists, binds that list to an adapter, and wires Add and
 * row-click handlers that start editor activities for a result. When an editor returns RESULT_OK
 * with a result string, onActivityResult replays a click on the matching menu row, so the section
 * is rebuilt from the database. Helpers also insert and look up system calendar events, seed
 * lookup tables from string resources, and write CSV files for e-mail export.
 */
package com.dalvoria.phr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.adapter.MenuAdapter;
import com.android.model.AncillaryAidsDetails;
import com.android.model.Appointments;
import com.android.model.BPDetails;
import com.android.model.Category;
import com.android.model.CurrentMedicationDetails;
import com.android.model.DietLogList;
import com.android.model.EmergencyDetails;
import com.android.model.HealthScreeningsDetails;
import com.android.model.ImmunizationDetails;
import com.android.model.InsuranceDetails;
import com.android.model.MedicalConditionsDetails;
import com.android.model.NonPrescriptionDetails;
import com.android.model.PatientInfoDetails;
import com.android.model.PhysicianDetails;
import com.android.model.RowItemMenu;
import com.android.model.Surgeries;
import com.dalvoria.db.PHRDb;
import com.dalvoria.db.PhysicalRestricitonDetails;
import com.dalvoria.listviews.BPList;
import com.dalvoria.listviews.CurrentMedicationsList;
import com.dalvoria.listviews.EmergencyList;
import com.dalvoria.listviews.HealthScreeningList;
import com.dalvoria.listviews.ImmunizationList;
import com.dalvoria.listviews.InsuranceList;
import com.dalvoria.listviews.MedicalHistoryList;
import com.dalvoria.listviews.NonPrescriptionList;
import com.dalvoria.listviews.NonSyncAppointmentList;
import com.dalvoria.listviews.PhysicalRestricationsList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Lint's NewApi check is turned off for the whole class, so API guards such as the SDK_INT test in
 * onCreate must be kept by hand. That matters for StrictMode and for the CalendarContract columns
 * used below.
 */
@SuppressLint("NewApi") @TargetApi(9)
public class FacebookSlider extends Activity implements OnClickListener 
{
	/**
	 * These public static lists hold the rows of the section loaded most recently. Each rebuild
	 * assigns a new list object, so anything holding an old reference keeps stale rows. Their
	 * order matches the adapters built on them, so a tapped list position is also an index into
	 * the matching list.
	 */
	public static	List<Surgeries> surgeries_list;
	public static List<ImmunizationDetails> immunizationDetails;
	public static	ArrayList<InsuranceDetails> insurance_details;
	public static List<CurrentMedicationDetails> currentMedicationListDetails;
	public static List<NonPrescriptionDetails> nonPrescriptionDetailsList;
	public static List<AncillaryAidsDetails> ancillary;
	public static List<PhysicianDetails> physician_details;
	public static	PatientInfoDetails patient_info;
	public static List<PhysicalRestricitonDetails> prdetails;
    public static List<EmergencyDetails> emergencyDetails;
    public static List<BPDetails> bpDetails;
    public static List<HealthScreeningsDetails> healthScreening;
    public static List<MedicalConditionsDetails> medicalHistoryDetails;
    public static List<DietLogList> dietLog;
    public static List<Appointments> appDonotsync;
    public static int  appointmentFlag = 0;
    public static List<Surgeries> allergiesList;
    public static List<MedicalConditionsDetails>medConditionsList;
private static final String MYPREFS_FILE = "PhysicianInfo";
private static final String Insurance = "Insurancefile";
private static final String MedicalFile = "Medical";
    /**
     * Found in app during onCreate. Every section branch later finds the view with this id in app
     * and removes it before showing its own layout.
     */
    ViewGroup tabBar;
	/**
	 * This is the root content view. menu and app sit side by side inside it, and its horizontal
	 * scroll offset decides which of them is on screen.
	 */
	FacebookSlideView scrollView;
	ImageView photo;
	/**
	 * Static, so it is shared by every ClickListenerForScrolling instance and by slideMenu. It is
	 * flipped on each slide-button click, and the menu-item handler forces it back to false after
	 * hiding the menu.
	 */
	static boolean menuOut = false;
	/**
	 * view is the R.id.linear container inside app. Every menu selection removes all of its
	 * children and inserts the new section layout at index 0.
	 */
	LinearLayout view,linear;
	MenuAdapter menuAdapter;
	Button btnSlide;
	Button edit,export,breakfast,lunch,dinner,snacks,clearlog;
	Button cancel,save,button,tv;
	TextView nameText;
	TextView dobText;
	TextView genderText;
	TextView bloodgroupText;
	TextView pcp;
	EditText date,nameOfInsured,incPhone,incFax,incCompany,incPolicy,
	 incGroup, incidentification,incMemberId,phonenumber1,dateImmunization,reactionImmunization,
	physician_name,physician_name1,phonenumber,exchangenumber,exchangenumber1,condition,medication,dose,physicianMedical,indication,reaction,treatment,note,physician;
    DatePicker date1,dateMedical;
	View app,menu; ListView listView,surgeryListView,insuranceListview,immunizationList,physicianList,currentMedicationListview,listview,
	nonprescriptionListView,ancillaryListView,medicalHistoryList,medicalList,emergencyListView;
	/**
	 * Built in onCreate from images and title, one row per index, and handed to MenuAdapter for
	 * the side menu list.
	 */
	public static List<RowItemMenu> rowItems =null;
	/**
	 * curScreenings holds only the health screening query. flag is not read anywhere in the code
	 * shown here.
	 */
	Cursor curScreenings=null;int flag=0;
    boolean surgeries_flag = false;
    boolean save_surgeriesFlag = false;
    boolean cancel_surgeriesFlag = false;
    /**
     * db is replaced by a new, opened PHRDb in almost every branch. Listeners created earlier,
     * such as clearlog and the export buttons, use whichever instance the field holds when they
     * are clicked.
     */
    PHRDb db,db1;EditText treatmentMedical;
    Cursor cursor,allergyCursor,surgeryCursor;
    boolean isScan = false;
    boolean insurance_flag = false;
    boolean save_insuranceFlag = false;
    boolean cancel_insuranceFlag = false;
    boolean immunization_flag = false;
    boolean save_immunizationFlag = false;
    boolean cancel_immunizationFlag = false;
    boolean allergies_flag = false;
    boolean save_allergiesFlag = false;
    boolean cancel_allergiesFlag = false;
    boolean activeMedical_flag = false;
    boolean save_activeMedicalFlag = false;
    boolean cancel_activeMedicalFlag = false;
    boolean currentPrescription_flag = false;
    boolean save_currentPrescriptionFlag = false;
    boolean cancel_currentPrescriptionFlag = false;
    boolean nonPrescription_flag = false;
    boolean save_nonPrescriptionFlag = false;
    boolean cancel_nonPrescriptionFlag = false;
    boolean ancillary_flag = false;
    boolean save_ancillaryFlag = false;
    boolean cancel_ancillaryFlag = false;
    boolean physician_flag = false;
    boolean save_physicianFlag = false;
    boolean cancel_physicianFlag = false;
    /**
     * Holds the immunization query result. Unlike most sections, it is a field rather than a local
     * variable.
     */
    Cursor cursor2 = null;
    /**
     * This array runs parallel to title: entry i of both arrays makes menu row i. The loop in
     * onCreate uses title.length as its bound, so images must be at least as long as title.
     */
    final public static Integer[] images = {R.drawable.patientinfo_list,R.drawable.appointment,
    	R.drawable.physicalinfo,
    	R.drawable.insuranceinfo,
    	R.drawable.immunization,
    	R.drawable.allergy,
    	R.drawable.prescriptionmedi,
    	R.drawable.nonpriscribe,
    	R.drawable.healthscreening,
    	R.drawable.ancillaryaids,
    	R.drawable.surgeries, 
    	R.drawable.medicalhistory, R.drawable.physicalrestriction,
    	R.drawable.emergencycontact,R.drawable.bp,
    	R.drawable.diet,R.drawable.logout };
    	/**
    	 * A title's index here is the position the menu-item handler branches on and the number
    	 * onActivityResult replays. Inserting or reordering a title shifts every one of those
    	 * numbers. For example, "Insurance Information" is index 2, so the insurance branch is
    	 * position == 2.
    	 */
    	final public static String[] title = { "Patient Information","Non-Sync Appointments", "Insurance Information",
    	"Physician Information",
    	"Immunizations",
    	"Allergies",
    	"Current Prescription Medications",
    	"Current Non-Prescription Medications",
    	"Health Screenings",
    	"Ancillary Aids",
    	"Surgeries & Procedures",
    	"Medical History",
    	"Physical Restrictions",
    	"Emergency Contacts","BloodPressure Log","Diet Log","Logout" };
 	Handler handler= new Handler();
 	Cursor cur;
    /**
     * A new progress dialog is shown at the start of every menu click. It is dismissed at the end
     * of each branch and once more after the branch chain.
     */
    ProgressDialog mProgress;
    boolean loadingFinished = true;
    boolean redirect = false;
    boolean isWebHistory = false;
    int i;
    int btnWidth;
    String defNameOfInsured,defInGroup,defInPhone,defInFax,defInCompany,defInPolicy,defInIdentification,defInMemberID;
    String defexchange,defStartDate,defTreatment,defdateOnset,defOtherPhysician,defPhone2Physician,defExchange2Physician,defPhonePhysician,defTreatmentPhysician,defIndication,defDose,defMedication,defPhysician,defCondition,defPrimaryCare;
   int position;
    AlertDialog.Builder alert;
    private SharedPreferences insuranceInfoData;
    private SharedPreferences medicalInfoData;
    SharedPreferences physicianInfoData;
    CheckBox lumpectomy,mastectomy, lasik,splencetomy,abdominalSuregery,
	episiotony;
    Spinner hearingaids,eyeglasses,contactlens,wheelchair,dentures;
    CheckBox bladderRepair,herinaRepair,bloodtransfusion, angiogram,dialysis,Angioplasty,
	circumcision,craniotomy, backSurgery, petScan;
    /**
     * positionOfAncillary keeps the tapped ancillary row index until the delete dialog's Yes
     * callback runs, because that callback executes after onItemClick has returned.
     */
    CheckBox MRI,petscan2,CTScan,pacemaker2;int positionOfAncillary;
    Cursor cursorAncillary;String defNote;
    /**
     * Builds the first screen, which shows patient details and the synced appointment list, inside
     * the slide view. It then fills the side menu and installs the handler that swaps sections.
     * Views are looked up only after their layouts are inflated and attached, and initViews is
     * called after the slide button has been bound.
     */
    @Override
    @SuppressLint("NewApi")
     public void onCreate(Bundle savedInstanceState) 
    {
    	// The base Activity must be created before any layout is inflated or content is set.
    	super.onCreate(savedInstanceState);

    	// StrictMode first exists at API level 9. The check keeps older devices from loading the
    	// class, since the database queries, calendar inserts and file writes below all run on the
    	// main thread.
    	if(Build.VERSION.SDK_INT >= 9){
    	    // relax the thread policy so that everything may run on the main thread
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    }
		// The slide view is inflated and set as the content first. menu and app are inflated
		// without a parent because initViews later places them inside the slide view.
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (FacebookSlideView) inflater.inflate(R.layout.screen_scroll_with_list_menu, null);
		setContentView(scrollView);
		menu = inflater.inflate(R.layout.horz_scroll_menu, null);
		app = inflater.inflate(R.layout.screen_facebook_slider, null);
		// view is the R.id.linear container of app. The sections swap their layouts in and out of
		// this container.
		view = (LinearLayout) app.findViewById(R.id.linear);
        tabBar = (ViewGroup) app.findViewById( R.id.tabBar );
		// This lookup is overwritten further down, once the patient layout has been inserted and
		// the real edit button exists in view.
		edit = (Button) view.findViewById(R.id.edit);
		LayoutInflater vi = (LayoutInflater) this
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// The patient information layout is inflated by hand and added to view further below. Its
		// name label is filled from the values held in Constants.
		View v = vi.inflate(R.layout.physical_info, null);
		TextView patientName = (TextView) v.findViewById(R.id.patientName);
		patientName.setText(com.dalvoria.constants.Constants.defFirstname + "  "
				+ com.dalvoria.constants.Constants.defLastname);
		ImageView appointment = (ImageView) v.findViewById(R.id.appointment);
		ListView list = (ListView) v.findViewById(R.id.list);
		// A fresh connection is opened before each query block. Connections are replaced rather
		// than reused.
		db = new PHRDb(getApplicationContext());
		db.openConnection();
		try {
			// Reads every appointment of the logged-in user. On an exception cur keeps its
			// previous value, and the null check below covers the first run, when cur is still
			// null.
			cur = db.getValues("Select * from appointment where uid= ? ",
					new String[] { String.valueOf(MainActivity.loggedIn) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both lists are replaced, so rows loaded by an earlier screen never mix with this query's
		// rows.
		appointmentList = new ArrayList<Appointments>();
      appDonotsync = new ArrayList<Appointments>();
		if (cur != null) {
			// Column order assumed: 0 pid, 1 uid, 2 name, 3 date, 4 time, 5 notes, 6 type.
			while (cur.moveToNext()) {
				Appointments app = new Appointments();
				app.setPid(cur.getInt(0));
				app.setUid(cur.getInt(1));
				app.setAppointmentName(cur.getString(2));
				app.setDate(cur.getString(3));
				app.setTime(cur.getString(4));
				app.setNotes(cur.getString(5));
				app.setType(cur.getString(6));
              // A row whose type is exactly "sync" goes to appointmentList, and every other value
              // goes to appDonotsync. A null type column would throw here.
              if(app.getType().equals("sync")){
                  appointmentList.add(app);
            }else{
                appDonotsync.add(app);
            }
			}
		}
      // On this screen the non-synced rows only decide whether the toast appears. For example,
      // with no such rows it shows "Number Of appointments 0 Please Click on Add".
      if(appDonotsync.size()>0){
          List<String> list1 = new ArrayList<String>();
          for(int i=0; i<appDonotsync.size(); i++){
              list1.add( appDonotsync.get(i).getAppointmentName());
          }
          ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, list1);
          AppointmentList listview = new AppointmentList(getApplicationContext(), appDonotsync);
      } else{
          Toast.makeText(getApplicationContext(), "Number Of appointments " + (appDonotsync.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
      }

      // Tapping a synced appointment opens the system calendar editor for the event behind it.
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                  long arg3) {
              // A synced row's appointmentName must hold a calendar event ID in digits.
              // Long.parseLong throws NumberFormatException on anything else, such as a typed
              // name.
              long calendarEventID =Long.parseLong(appointmentList.get(arg2).appointmentName);
              Intent intent = new Intent(Intent.ACTION_EDIT);
              intent.setData(Uri.parse("content://com.android.calendar/events/" + String.valueOf(calendarEventID)));
              // NEW_TASK is required because the activity is started from the application context
              // rather than from an Activity.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getApplicationContext().startActivity(intent);
          }
      });
		db = new PHRDb(getApplicationContext());
		db.openConnection();
		try {
			cur = db.getValues("Select * from appointment where uid= ? ",
					new String[] { String.valueOf(MainActivity.loggedIn) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A non-empty synced list is bound through AppointmentList. Otherwise the list view is
		// hidden, and the toast reports the zero count.
		if (appointmentList.size() > 0) {

			List<String> list1 = new ArrayList<String>();
			for (int i = 0; i < appointmentList.size(); i++) {
				list1.add(appointmentList.get(i).getAppointmentName());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(),
					android.R.layout.simple_list_item_1, list1);
			AppointmentList listview = new AppointmentList(getApplicationContext(),
					appointmentList);
			list.setAdapter(listview);
		} else {
			list.setVisibility(View.GONE);
			Toast.makeText(
					getApplicationContext(),
					"Number Of appointments " + (appointmentList.size())
							+ " Please Click on Add", Toast.LENGTH_SHORT)
					.show();
		}
		// The appointment icon creates a calendar event right away, records it locally as synced,
		// and then opens the calendar's insert screen on it.
		appointment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar beginTime = Calendar.getInstance();
				long calID = 3;
				ContentResolver cr = getContentResolver();
				ContentValues values = new ContentValues();
				// Start and end both come from the current time, read by two separate
				// Calendar.getInstance calls, so the event is zero or a few milliseconds long
				// until the user edits it.
				values.put(Events.DTSTART, beginTime.getTimeInMillis());
				values.put(Events.TITLE, "DalvoRia PHR");
				values.put(Events.DESCRIPTION, "Doctor Appointment");
				values.put(Events.CALENDAR_ID, calID);
				// The time zone is stored as the zone's display name, as reported by the default
				// Calendar instance.
				values.put(Events.EVENT_TIMEZONE, beginTime.getTimeZone()
						.getDisplayName());
				values.put(Events.DTEND,Calendar.getInstance().getTimeInMillis());
				// insert returns the content URI of the new event row, and the event ID is read
				// from that URI below.
				Uri uri = cr.insert(Events.CONTENT_URI, values);
                Intent intent = new Intent(Intent.ACTION_INSERT).setData(uri);
                // the event ID is the last segment of the returned Uri
                long calendarID2 = Long.parseLong(uri.getLastPathSegment());
                // A new connection is opened for the local insert that follows.
                db = new PHRDb(getApplicationContext());
                db.openConnection();
                Cursor cur2 = db.getValues("Select * from appointment where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
                                // The event ID is stored as the second argument with type "sync".
                                // The row-click handlers above parse a synced row's
                                // appointmentName back into an event ID, so the two must stay in
                                // step.
                                db.insertValuesAppointment(MainActivity.loggedIn,String.valueOf(calendarID2),"s", "s","s","sync");
                                // The result "patientinfo" goes to whichever activity started this
                                // one, and this activity then finishes. The insert intent is
                                // started before finish so the calendar screen opens on top.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("result","patientinfo");
                                setResult(Activity.RESULT_OK, returnIntent);
                                startActivity(intent);
                                finish();
			}
		});

        // The patient layout is inserted at index 0 of view and fills it.
        view.addView(v, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        TextView heading = (TextView) view.findViewById(R.id.txtTitle);
        heading.setText("Welcome");

        // The field references are rebound now that the patient layout is attached, so
        // findViewById on view can reach its widgets.
        photo = (ImageView) view.findViewById(R.id.photo);
        btnSlide = (Button) view.findViewById(R.id.BtnSlide);
        nameText = (TextView) view.findViewById(R.id.patientName);
        dobText = (TextView) view.findViewById(R.id.dob);
        genderText = (TextView) view.findViewById(R.id.gender);
        edit = (Button) view.findViewById(R.id.edit);
        bloodgroupText = (TextView) view.findViewById(R.id.bloodgroup);
        pcp = (TextView) view.findViewById(R.id.pcp);
        db = new PHRDb(getApplicationContext());
        db.openConnection();
        // Opens PatientInfo with request code 1. onActivityResult ignores request codes and routes
        // only by the returned result string.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        PatientInfo.class);
                startActivityForResult(i, 1);
            }
        });
        try {

            cur = db.getValues("Select * from login where rowid = ? ",
                    new String[]{String.valueOf(MainActivity.loggedIn)});

        } catch (Exception e) {
            e.printStackTrace();
        }
        Cursor curSor;
        patient_info = new PatientInfoDetails();
        try {
            // SQLite rowids are unique, so this query returns at most one login row. On failure
            // curSor is set to null, and the else branch keeps the placeholders.
            curSor = db.getValues("Select * from login where rowid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});

        } catch (Exception e) {
            e.printStackTrace();
            curSor = null;
        }
        patient_info = new PatientInfoDetails();
        // The placeholders are set before the loop, so they stay on screen when the cursor has no
        // rows.
        nameText.setText("Patient Name");
        dobText.setText("DOB: xx/xx/xxxx");
        genderText.setText("Gender: Gender");
        bloodgroupText.setText("Blood group:Blood Group");
        pcp.setText("PCP:Primary Care Provider (PCP)");
        if (curSor != null) {
            while (curSor.moveToNext()) {
                patient_info.name = curSor.getString(1);
                patient_info.dob = curSor.getString(3);
                patient_info.gender = curSor.getString(4);
                patient_info.bloodgroup = curSor.getString(5);
                // Column 15 holds the primary care provider. Writing the test as "".equals means a
                // null column does not throw here.
                if ("".equals(curSor.getString(15))) {
                    pcp.setText("PCP:Primary Care Provider (PCP)");
                } else {
                    pcp.setText("PCP: " + curSor.getString(15));
                }
                // Column 14 holds the photo bytes. Decoding errors are swallowed, and decodeStream
                // returns null for data it can't decode, which leaves the image view with no
                // bitmap.
                if (curSor.getBlob(14) != null) {
                    try {
                        patient_info.photo = curSor.getBlob(14);
                        Bitmap theImage = BitmapFactory.decodeStream(new ByteArrayInputStream(patient_info.photo));
                        photo.setImageBitmap(theImage);
                    } catch (Exception e) {
                    }
                }
                nameText.setText(curSor.getString(1));
                // The stored DOB is sliced by fixed offsets: characters 8 to 10 give the day, 4 to
                // 7 the month, and the last four the year. For example, "Tue Mar 05 00:00:00 GMT
                // 2013" becomes "DOB: 5/Mar/2013". A non-empty value shorter than 10 characters
                // throws.
                if (!curSor.getString(3).equals("")) {
                    int day = Integer.parseInt(curSor.getString(3).substring(8, 10));
                    int year = Integer.parseInt(curSor.getString(3).substring(Math.max(0, curSor.getString(3).length() - 4)));
                    String month = curSor.getString(3).substring(4, 7);
                    dobText.setText("DOB: " + day + "/" + month + "/" + year);
                }

                genderText.setText("Gender: " + curSor.getString(4));
                bloodgroupText.setText("Blood Group: " + curSor.getString(5));
                // These empty-column checks run after the setters above, so they override an empty
                // name, DOB, gender or blood group with its placeholder text.
                if (curSor.getString(1).equals("")) {
                    nameText.setText("Patient Name");
                }
                if (curSor.getString(3).equals("")) {
                    dobText.setText("DOB:xx/xx/xxxx");
                }
                if (curSor.getString(4).equals("")) {
                    genderText.setText("Gender: Gender");
                }
                if (curSor.getString(5).equals("")) {
                    bloodgroupText.setText("Blood Group:Blood Group");

                }

            }
        } else {
            dobText.setText("DOB: xx/xx/xxxx");
            genderText.setText("Gender: Gender");
            bloodgroupText.setText("Blood group:Blood Group");
            pcp.setText("PCP:Primary Care Provider (PCP)");
        }
        // The slide button toggles the menu by scrolling the slide view (see
        // ClickListenerForScrolling).
        btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView,
                menu));

        // Index 0 is the menu and index 1 is the content. Passing 1 as scrollToViewIdx asks
        // initViews to start on app, and the size callback narrows the menu by the button's width.
        View[] children = new View[]{menu, app};

        int scrollToViewIdx = 1;
        scrollView.initViews(children, scrollToViewIdx,
                new SizeCallbackForMenu(btnSlide));

        // One menu row is built per title, and each row pairs the title with the icon at the same
        // index.
        rowItems = new ArrayList<RowItemMenu>();
        for (int i = 0; i < title.length; i++) {
            RowItemMenu item = new RowItemMenu(images[i],
                    title[i]);
            rowItems.add(item);
        }
        MenuAdapter adapter = new MenuAdapter(this, R.layout.listview_row, rowItems);
        listView = (ListView) menu.findViewById(R.id.list);

        listView.setAdapter(adapter);
        // each menu position replaces the content area with the matching section
        listView.setOnItemClickListener(new OnItemClickListener() {

            // Order of steps: hide the menu, show the progress dialog, clear R.id.linear, then
            // build the chosen section. Each branch must end by re-running initViews with its
            // newly found slide button, or that button stays unbound.
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The view here is the tapped menu row, which shadows the view field.
                isWebHistory = true;
                view.setVisibility(View.VISIBLE);
                // menuOut is set to true so that slideMenu takes its hide branch and scrolls the
                // content back over the menu.
                menuOut = true;
                slideMenu(scrollView, menu);
                mProgress = ProgressDialog.show(FacebookSlider.this, "Loading",
                        "Please wait for a moment...");
                // menuOut is forced to false again so that the next slide-button click opens the
                // menu.
                menuOut = false;
                ((ViewGroup) FacebookSlider.this.findViewById(R.id.linear)).removeAllViews();
                // Position 0 rebuilds the same patient and synced-appointment screen as onCreate,
                // but it works against R.id.linear looked up through the activity.
                if (position == 0) {
                    LayoutInflater vi = (LayoutInflater) FacebookSlider.this
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.physical_info, null);
                    View insertPoint = FacebookSlider.this
                            .findViewById(R.id.linear);
                    // The tab bar is removed from app every time a section is shown.
                    ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
                    ((ViewGroup) app).removeView(bar);
                    ((ViewGroup) insertPoint).addView(v, 0,
                            new LayoutParams(LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));
                    // The fields are rebound to the widgets of the newly inserted layout, because
                    // the old widgets were removed with removeAllViews. photo, pcp and list are
                    // declared as locals and shadow the fields.
                    edit = (Button) insertPoint.findViewById(R.id.edit);
                    nameText = (TextView) insertPoint
                            .findViewById(R.id.patientName);
                    dobText = (TextView) insertPoint.findViewById(R.id.dob);
                    genderText = (TextView) insertPoint
                            .findViewById(R.id.gender);
                    ImageView photo = (ImageView) insertPoint.findViewById( R.id.photo );
                    TextView pcp = (TextView) insertPoint.findViewById( R.id.pcp );
                    ListView list = (ListView) insertPoint.findViewById( R.id.list );
                    // This local cur shadows the field, so the appointment cursor here does not
                    // replace the shared one.
                    Cursor cur = null;
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    try {
                        cur = db.getValues("Select * from appointment where uid= ? ",
                                new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both appointment lists are rebuilt from this query, with the same
                    // sync/non-sync split as in onCreate.
                    appointmentList = new ArrayList<Appointments>();
                    appDonotsync = new ArrayList<Appointments>();
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            Appointments app = new Appointments();
                            app.setPid(cur.getInt(0));
                            app.setUid(cur.getInt(1));
                            app.setAppointmentName(cur.getString(2));
                            app.setDate(cur.getString(3));
                            app.setTime(cur.getString(4));
                            app.setNotes(cur.getString(5));
                            app.setType(cur.getString(6));
                            if (app.getType().equals("sync")) {
                                appointmentList.add(app);
                            } else {
                                appDonotsync.add(app);
                            }
                        }
                    }

                    if (appDonotsync.size() > 0) {
                        List<String> list1 = new ArrayList<String>();
                        for (int i = 0; i < appDonotsync.size(); i++) {
                            list1.add(appDonotsync.get(i).getAppointmentName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, list1);
                        AppointmentList listview = new AppointmentList(getApplicationContext(),
                                appDonotsync);

                    } else {
                        Toast.makeText(getApplicationContext(), "Number Of appointments " + (appDonotsync.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
                    }
                    // Same behaviour as in onCreate: the tapped synced row's appointmentName is
                    // parsed as a calendar event ID and opened for editing.
                    list.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                long arg3) {
                            long calendarEventID = Long.parseLong(appointmentList.get(arg2).appointmentName);
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setData(Uri.parse("content://com.android.calendar/events/" + String.valueOf(calendarEventID)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    try {
                        cur = db.getValues("Select * from appointment where uid= ? ",
                                new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (appointmentList.size() > 0) {

                        List<String> list1 = new ArrayList<String>();
                        for (int i = 0; i < appointmentList.size(); i++) {
                            list1.add(appointmentList.get(i).getAppointmentName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                getApplicationContext(),
                                android.R.layout.simple_list_item_1, list1);
                        AppointmentList listview = new AppointmentList(getApplicationContext(),
                                appointmentList);
                        list.setAdapter(listview);
                    } else {
                        list.setVisibility(View.GONE);
                        Toast.makeText(
                                getApplicationContext(),
                                "Number Of appointments "
                                        + (appointmentList.size())
                                        + " Please Click on Add", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // The cursor is rewound to its first row, and any failure in doing so is
                    // ignored.
                    if (cur.getCount() > 0) {
                        try {
                            if (cur != null) {
                                cur.moveToFirst();
                            }
                        } catch (Exception e) {

                        }
                    }

                    bloodgroupText = (TextView) insertPoint
                            .findViewById(R.id.bloodgroup);
                    ImageView appointment = (ImageView) insertPoint
                            .findViewById(R.id.appointment);
                    // Unlike the onCreate version, this handler only inserts the event and records
                    // it. It then finishes with the "patientinfo" result and does not open the
                    // calendar insert screen.
                    appointment.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Calendar beginTime = Calendar.getInstance();
                            long calID = 3;
                            ContentResolver cr = getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(Events.DTSTART, beginTime.getTimeInMillis());
                            values.put(Events.TITLE, "DalvoRia PHR");
                            values.put(Events.DESCRIPTION, "Doctor Appointment");
                            values.put(Events.CALENDAR_ID, calID);
                            values.put(Events.EVENT_TIMEZONE, beginTime.getTimeZone()
                                    .getDisplayName());
                            values.put(Events.DTEND,Calendar.getInstance().getTimeInMillis());
                            Uri uri = cr.insert(Events.CONTENT_URI, values);
                            // The new event's ID is the last path segment of the URI returned by
                            // insert.
                            long calendarID2 = Long.parseLong(uri.getLastPathSegment());
                            db = new PHRDb(getApplicationContext());
                            db.openConnection();
                            Cursor cur2 = db.getValues("Select * from appointment where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
                            db.insertValuesAppointment(MainActivity.loggedIn,String.valueOf(calendarID2),"a","s","s","sync");
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result","patientinfo");
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    });

                    // The placeholders are shown first and are replaced below if a login row is
                    // found.
                    dobText.setText("DOB: xx/xx/xxxx");
                    genderText.setText("Gender: Gender");
                    bloodgroupText.setText("Blood group:Blood Group");
                    pcp.setText("PCP:Primary Care Provider (PCP)");
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    Cursor curSor;
                    try {
                        curSor = db.getValues("Select * from login where rowid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});

                    } catch (Exception e) {
                        e.printStackTrace();
                        curSor = null;
                    }
                    patient_info = new PatientInfoDetails();
                    if (curSor != null) {
                        while (curSor.moveToNext()) {
                            patient_info.name = curSor.getString(1);
                            patient_info.dob = curSor.getString(3);
                            patient_info.gender = curSor.getString(4);
                            patient_info.bloodgroup = curSor.getString(5);
                            // This version calls equals on the column value itself, so a null PCP
                            // column throws here. The onCreate version does not.
                            if (curSor.getString(15).equals("")) {
                                pcp.setText( "PCP:Primary Care Provider (PCP)" );
                            } else {
                                pcp.setText( "PCP:" + curSor.getString( 15 ) );
                            }
                            if (curSor.getBlob(14) != null) {
                                try {
                                    patient_info.photo = curSor.getBlob(14);
                                    Bitmap theImage = BitmapFactory
                                            .decodeStream(new ByteArrayInputStream(
                                                    patient_info.photo));
                                    photo.setImageBitmap(theImage);

                                } catch (Exception e) {

                                }
                            }
                            nameText.setText(curSor.getString(1));
                            if (!curSor.getString(3).equals("")) {
                                // Same fixed-offset DOB slicing as in onCreate: day from
                                // characters 8 to 10, month from 4 to 7, year from the last four.
                                int day = Integer.parseInt(curSor.getString(3)
                                        .substring(8, 10));
                                int year = Integer.parseInt(curSor
                                        .getString(3)
                                        .substring(
                                                Math.max(0, curSor
                                                        .getString(3).length() - 4)));
                                String month = curSor.getString(3).substring(4,
                                        7);
                            	dobText.setText("DOB: " + day + "/" + month + "/"
                                            + year);
                            }
                            genderText.setText("Gender:" + curSor.getString(4));
                            bloodgroupText.setText("Blood Group:"
                                    + curSor.getString(5));
                            if (curSor.getString(1).equals("")) {
                                nameText.setText("Patient Name");
                            }
                            if (curSor.getString(3).equals("")) {
                                dobText.setText("DOB:xx/xx/xxxx");
                            }
                            if (curSor.getString(4).equals("")) {
                                genderText.setText("Gender: Gender");
                            }
                            if (curSor.getString(5).equals("")) {
                                bloodgroupText.setText( "Blood Group:Blood Group" );

                            }
                        }
                    } else {
                        dobText.setText("DOB: xx/xx/xxxx");
                        genderText.setText("Gender: Gender");
                        bloodgroupText.setText( "Blood group:Blood Group" );
                        pcp.setText( "PCP:Primary Care Provider (PCP)" );
                    }
                    // The edit button opens PatientInfo for a result, as it does on the first
                    // screen.
                    edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getApplicationContext(),
                                    PatientInfo.class);
                            startActivityForResult(i, 1);
                        }
                    });
                    // The slide button is looked up again from the new layout, and initViews is
                    // re-run so the size callback measures this button.
                    btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
                    btnSlide.setOnClickListener(new ClickListenerForScrolling(
                            scrollView, menu));

                    View[] children = new View[]{menu, app};

                    int scrollToViewIdx = 1;
                    scrollView.initViews(children, scrollToViewIdx,
                            new SizeCallbackForMenu(btnSlide));
                    mProgress.dismiss();
                } else if (position == 1) {
                    LayoutInflater vi = (LayoutInflater) FacebookSlider.this
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.nonsync, null);
                    View insertPoint = FacebookSlider.this
                            .findViewById(R.id.linear);
                    ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
                    ((ViewGroup) app).removeView(bar);
                    ((ViewGroup) insertPoint).addView(v, 0,
                            new LayoutParams(LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));
                    edit = (Button) insertPoint.findViewById(R.id.edit);
                    nameText = (TextView) insertPoint
                            .findViewById(R.id.patientName);
                    dobText = (TextView) insertPoint.findViewById(R.id.dob);
                    genderText = (TextView) insertPoint
                            .findViewById(R.id.gender);
                    ImageView photoView = (ImageView) insertPoint.findViewById( R.id.photo );
                    TextView pcpView = (TextView) insertPoint.findViewById( R.id.pcp );
                    // This list is found through the activity rather than through insertPoint, and
                    // its id is R.id.list1.
                    ListView listviewNotSync = (ListView) FacebookSlider.this.findViewById( R.id.list1 );
                    Cursor cur = null;
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    try {
                        cur = db.getValues("Select * from appointment where uid= ? ",
                                new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the non-synced list is reset here, so synced rows are appended to the
                    // existing appointmentList. Both lists are rebuilt from a second query further
                    // down.
                    appDonotsync = new ArrayList<Appointments>();
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            Appointments app = new Appointments();
                            app.setPid(cur.getInt(0));
                            app.setUid(cur.getInt(1));
                            app.setAppointmentName(cur.getString(2));
                            app.setDate(cur.getString(3));
                            app.setTime(cur.getString(4));
                            app.setNotes(cur.getString(5));
                            app.setType(cur.getString(6));
                            if (app.getType().equals("sync")) {
                                appointmentList.add(app);
                            } else {
                                appDonotsync.add(app);
                            }
                        }
                    }

                    if (appDonotsync.size() > 0) {
                        List<String> list1 = new ArrayList<String>();
                        for (int i = 0; i < appDonotsync.size(); i++) {
                            list1.add(appDonotsync.get(i).getAppointmentName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, list1);
                        // NonSyncAppointmentList binds the non-synced rows to list1, and an empty
                        // result hides the list instead.
                        NonSyncAppointmentList listview = new NonSyncAppointmentList(getApplicationContext(),
                                appDonotsync);
                        listviewNotSync.setAdapter(listview);
                    } else {
                        listviewNotSync.setVisibility( View.GONE );
                        Toast.makeText(getApplicationContext(), "Number Of appointments " + (appDonotsync.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
                    }
                    // The handler passes the row's pid, not the list position, as "pos". It reads
                    // appDonotsync when tapped, by which time the field holds the list rebuilt
                    // below from the same query.
                    listviewNotSync.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                long arg3) {
                            Intent intent = new Intent(FacebookSlider.this, EditAppointment.class);
                            intent.putExtra("pos", appDonotsync.get(arg2).getPid());
                            startActivityForResult(intent, 1);
                        }
                    });
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    try {
                        cur = db.getValues("Select * from appointment where uid= ? ",
                                new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both lists are rebuilt from the second query. The click handler above reads
                    // these new lists.
                    appointmentList = new ArrayList<Appointments>();
                    appDonotsync = new ArrayList<Appointments>();
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            Appointments app = new Appointments();
                            app.setPid(cur.getInt(0));
                            app.setUid(cur.getInt(1));
                            app.setAppointmentName(cur.getString(2));
                            app.setDate(cur.getString(3));
                            app.setTime(cur.getString(4));
                            app.setNotes(cur.getString(5));
                            app.setType(cur.getString(6));
                            if (app.getType().equals("sync")) {
                                appointmentList.add(app);
                            } else {
                                appDonotsync.add(app);
                            }
                        }
                    }
                    // The cursor is rewound to its first row, and any failure is ignored.
                    if (cur.getCount() > 0) {
                        try {
                            if (cur != null) {
                                cur.moveToFirst();
                            }
                        } catch (Exception e) {

                        }
                    }
                    ImageView appointmentView = (ImageView) insertPoint
                            .findViewById(R.id.appointment);
                    // In this section the edit button adds an appointment, with request code 1.
                    edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getApplicationContext(),
                                    AddAppointment.class);
                            startActivityForResult(i, 1);
                        }
                    });
                    btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
                    btnSlide.setOnClickListener(new ClickListenerForScrolling(
                            scrollView, menu));

                    View[] children = new View[]{menu, app};

                    int scrollToViewIdx = 1;
                    scrollView.initViews(children, scrollToViewIdx,
                            new SizeCallbackForMenu(btnSlide));
                    mProgress.dismiss();
                } else if (position == 3) {
                    LayoutInflater vi = (LayoutInflater) FacebookSlider.this
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.physician_info, null);

                    View insertPoint = FacebookSlider.this
                            .findViewById(R.id.linear);
                    ((ViewGroup) insertPoint).addView(v, 0,
                            new LayoutParams(LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));

                    ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
                    ((ViewGroup) app).removeView(bar);
                    btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
                    edit = (Button) insertPoint.findViewById(R.id.edit);
                    linear = (LinearLayout) insertPoint
                            .findViewById(R.id.linearLayout);
                    physicianList = (ListView) insertPoint
                            .findViewById(R.id.physicianList);

                    edit.setText("Add");

                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    try {
                        // Reads the physician rows of the logged-in user, with columns 0 pid, 1
                        // uid, 2 name, 3 phone and 4 exchange.
                        cur = db.getValues("Select * from physician where uid= ? ",
                                new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    physician_details = new ArrayList<PhysicianDetails>();
                    PhysicianDetails phyd;
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            phyd = new PhysicianDetails();
                            phyd.setPid(cur.getInt(0));
                            phyd.setUid(cur.getInt(1));
                            phyd.setPname(cur.getString(2));
                            phyd.setPhone(cur.getString(3));
                            phyd.setExchange(cur.getString(4));
                            physician_details.add(phyd);
                        }
                    }

                    // Rows are shown through ListText, and an empty table hides the list and shows
                    // the zero-count toast.
                    if (physician_details.size() > 0) {

                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < physician_details.size(); i++) {
                            list.add(physician_details.get(i).getPname());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                getApplicationContext(),
                                android.R.layout.simple_list_item_1, list);

                        ListText listview = new ListText(getApplicationContext(),
                                physician_details);
                        physicianList.setAdapter(listview);
                    } else {
                        physicianList.setVisibility(View.GONE);
                        Toast.makeText(
                                getApplicationContext(),
                                "Number Of Physicians "
                                        + (physician_details.size())
                                        + " Please Click on Add", Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (cur.getCount() > 0) {
                        try {
                            if (cur != null) {
                                cur.moveToFirst();
                            }
                        } catch (Exception e) {

                        }
                    }
                    // The tapped position goes out as "pos". It lines up with physician_details
                    // because ListText was built on that same list.
                    physicianList
                            .setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int arg2, long arg3) {
                                    try {
                                        Intent i = new Intent(getApplicationContext(),
                                                PhysicianDetailsActivity.class);
                                        i.putExtra("pos", arg2);

                                        startActivityForResult(i, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                    edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getApplicationContext(),
                                    Physician_Edit.class);
                            startActivityForResult(i, 1);
                        }
                    });
                    btnSlide.setOnClickListener(new ClickListenerForScrolling(
                            scrollView, menu));

                    View[] children = new View[]{menu, app};

                    int scrollToViewIdx = 1;
                    scrollView.initViews(children, scrollToViewIdx,
                            new SizeCallbackForMenu(btnSlide));
                    mProgress.dismiss();
                } else if (position == 2) {
                    LayoutInflater vi = (LayoutInflater) FacebookSlider.this
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.insurance_info, null);
                    View insertPoint = FacebookSlider.this
                            .findViewById(R.id.linear);
                    ((ViewGroup) insertPoint).addView(v, 0,
                            new LayoutParams(LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));
                    ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
                    ((ViewGroup) app).removeView(bar);
                    btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
                    edit = (Button) insertPoint.findViewById(R.id.edit);
                    btnSlide.setOnClickListener(new ClickListenerForScrolling(
                            scrollView, menu));
                    insuranceListview = (ListView) insertPoint
                            .findViewById(R.id.List);

                    edit.setText("Add");
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    Cursor cursor1=null;
                    try {
                        // On failure cursor1 stays null, and the section then shows as empty.
                        cursor1 = db.getValues("Select * from insurance where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    insurance_details = new ArrayList<InsuranceDetails>();
                    InsuranceDetails insurance;
                    if (cursor1 != null) {
                        while (cursor1.moveToNext()) {
                            insurance = new InsuranceDetails();
                            // The columns are not read in order: type comes from column 10,
                            // identification from 8 and member id from 9, while the other fields
                            // follow columns 2 to 7.
                            insurance.setI_id( cursor1.getInt( 0 ) );
                            insurance.setUid( cursor1.getInt( 1 ) );
                            insurance.setName( cursor1.getString( 2 ) );
                            insurance.setType( cursor1.getString( 10 ) );
                            insurance.setCompany( cursor1.getString( 3 ) );
                            insurance.setPhone( cursor1.getString( 4 ) );
                            insurance.setFax( cursor1.getString( 5 ) );
                            insurance.setPolicy( cursor1.getString( 6 ) );
                            insurance.setGroup( cursor1.getString( 7 ) );
                            insurance.setMemberid( cursor1.getString( 9 ) );
                            insurance.setIdentification( cursor1.getString( 8 ) );
                            insurance_details.add( insurance );
                        }
                    }
                    if (insurance_details.size() > 0) {

                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < insurance_details.size(); i++) {
                            list.add(insurance_details.get(i)
                                    .getName());
                        }
                        // InsuranceList shows the rows, and the name list built above is not
                        // passed to it.
                        InsuranceList adapter = new InsuranceList(getApplicationContext(),insurance_details);
                        insuranceListview.setAdapter(adapter);
                    } else {
                        insuranceListview.setVisibility( View.GONE );
                        Toast.makeText(getApplicationContext(), "Number Of Insurance Names " + (insurance_details.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
                    }
                    insuranceListview
                            .setOnItemClickListener( new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int arg2, long arg3) {
                                    try {
                                        Intent i = new Intent(
                                                getApplicationContext(),EditInsurance.class);
                                        // "pos" indexes insurance_details, because the adapter was
                                        // built on that list.
                                        i.putExtra( "pos", arg2 );
                                        startActivityForResult( i, 1 );
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } );

                    edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Request code 3 is used here, but onActivityResult routes only by the
                            // result string.
                            Intent i = new Intent(getApplicationContext(),Add_Insurance.class);
                            startActivityForResult(i, 3);
                        }
                    });
                    View[] children = new View[]{menu, app};

                    int scrollToViewIdx = 1;
                    scrollView.initViews(children, scrollToViewIdx,
                            new SizeCallbackForMenu(btnSlide));
                    mProgress.dismiss();
                } else if (position == 4) {
                    LayoutInflater vi = (LayoutInflater) FacebookSlider.this
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.immunizations, null);
                    View insertPoint = FacebookSlider.this
                            .findViewById(R.id.linear);
                    ((ViewGroup) insertPoint).addView(v, 0,
                            new LayoutParams(LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));
                    ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
                    ((ViewGroup) app).removeView(bar);
                    btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
                    edit = (Button) insertPoint.findViewById(R.id.edit);
                    immunizationList = (ListView) insertPoint.findViewById(R.id.list);
                    edit.setText("Add");
                    edit.setVisibility( View.VISIBLE );
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    try {
                        // Reads every immunization row of the logged-in user into the cursor2
                        // field, with columns 0 pid, 1 uid, 2 name and 3 date.
                        cursor2 = db.getValues("Select * from immunization where uid= ? " , new String[]{ String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    immunizationDetails = new ArrayList<ImmunizationDetails>();
                    ImmunizationDetails immunization;
                    if(cursor2 != null) {
                        while (cursor2.moveToNext()) {
                            immunization = new ImmunizationDetails();
                            immunization.setPid( cursor2.getInt( 0 ) );
                            immunization.setUid( cursor2.getInt( 1 ) );
                            immunization.setImmunization( cursor2.getString( 2 ) );
                            immunization.setDate( cursor2.getString( 3 ) );
                            immunizationDetails.add( immunization );
                        }
                    }
                    // ImmunizationList shows the rows, and an empty result hides the list and
                    // shows the zero-count toast.
                    if (immunizationDetails.size()>0){
                        ArrayList<String> list = new ArrayList<String>();
                        for(int i = 0; i < immunizationDetails.size(); i++){
                            list.add(immunizationDetails.get(i).getImmunization() );
                        }
                        ImmunizationList listview=new ImmunizationList(getApplicationContext(), immunizationDetails);
                        immunizationList.setAdapter( listview );
                    }else{

                        immunizationList.setVisibility( View.GONE );
                        Toast.makeText( getApplicationContext(), "Number Of Immunizations " +(immunizationDetails.size()) + " Please Click on Add", Toast.LENGTH_SHORT ).show();
                    }
                    if (cur.getCount() > 0) {
                        try{
                            if(cur != null){
                                cur.moveToFirst();
                            }
                        }catch (Exception e) {
                        }
                    }
                    immunizationList.setOnItemClickListener( new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0,
                                                View arg1, int arg2, long arg3) {
                            try{
                                Intent i = new Intent(getApplicationContext(),EditImmunization.class);
                                i.putExtra( "pos", arg2 );
                                startActivityForResult( i, 1 );
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    } );
                    edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getApplicationContext(),AddImunization.class);
                            startActivityForResult(i, 1);
                        }
                    });
                    btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));

                    View[] children = new View[] { menu, app };

                    int scrollToViewIdx = 1;
                    scrollView.initViews(children, scrollToViewIdx,new SizeCallbackForMenu(btnSlide));
                    mProgress.dismiss();
                } else if (position == 5) {
                    LayoutInflater vi = (LayoutInflater) FacebookSlider.this
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.allergies, null);
                    View insertPoint = FacebookSlider.this
                            .findViewById(R.id.linear);
                    ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
                    ((ViewGroup) app).removeView(bar);
                    ((ViewGroup) insertPoint).addView(v, 0,
                            new LayoutParams(LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));
                    btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
                    edit = (Button) insertPoint.findViewById(R.id.edit);
                    edit.setText("Add");

                    Cursor	cur1= null;
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    // The category names come from the allergy_category string array in resources.
                    String[] category=getApplicationContext().getResources().getStringArray(R.array.allergy_category);
                    try
                    {
                        cur1 = db.getValues("Select * from category_allergy ");
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    List<Category> cat=new ArrayList<Category>();
                    // When category_allergy is empty or could not be read, every category name is
                    // inserted. A failed insert is skipped so the rest still go in, but cur1 still
                    // holds the earlier, empty result.
                    if(cur1==null || cur1.getCount() <=0)
                    {
                        for(int i = 0 ; i < category.length ;i++)
                            try
                        {
                            db.insertValuesCategoryAllergy(category[i]);
                        }catch(SQLException e)
                        {
                        }

                    }
                    if (cur1 != null) {
                        while (cur1.moveToNext()) {
                            try {
                                Category category1 = new Category();
                                category1.setCategory_name(cur1.getString(1));
                                cat.add(category1);

                            } catch (Exception ex) {

                            }
                        }
                    }
                    // When allergy_list has no rows, setSubCategory fills it from the food and
                    // beverage arrays.
                    Cursor cursor = db.getValues("Select * from allergy_list ");
                    if(cursor !=null && cursor.getCount()>0)
                    {
                        cursor.moveToFirst();

                    }
                    else{
                        setSubCategory();
                    }
                    surgeryListView = (ListView) insertPoint.findViewById(R.id.list);
                    db = new PHRDb(getApplicationContext());
                    db.openConnection();
                    try {
                        // The user's own allergy entries are read from allergy_subcategory,
                        // filtered by uid.
                        surgeryCursor = db.getValues("Select * from allergy_subcategory where uid=?", new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    allergiesList = new ArrayList<Surgeries>();
                    Surgeries sur;
                    if (surgeryCursor != null) {
                        while (surgeryCursor.moveToNext()) {
                            sur = new Surgeries();
                            sur.setPid(surgeryCursor.getInt(0));
                            sur.setUid(surgeryCursor.getInt(1));
                            sur.setCategory(surgeryCursor.getString(2));
                            // An entry in the "No Known Allergy" category gets an empty
                            // subcategory, whatever column 3 holds.
                            if (surgeryCursor.getString(2).equals("No Known Allergy")) {
                                sur.setSubcategory("");
                            } else {
                                sur.setSubcategory(surgeryCursor.getString(3));
                            }
                            sur.setDate(surgeryCursor.getString(4));
                            sur.setNotes(surgeryCursor.getString(5));
                            allergiesList.add(sur);
                        }
                    }

                    if (allergiesList.size() > 0) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < allergiesList.size(); i++) {
                            list.add(allergiesList.get(i).getCategory());
                        }
                        // The allergy entries are shown through MySimpleArrayAdapter, the same row
                        // adapter that the surgeries section uses.
                        MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(getApplicationContext(), allergiesList);
                        surgeryListView.setAdapter(adapter);
                    } else {
                        surgeryListView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Number Of Allergies " + (allergiesList.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
                    }

                    surgeryListView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            try {
                                Intent i = new Intent(getApplicationContext(), Edit_Allergy.class);
                                // "pos" indexes allergiesList, because the adapter was built on
                                // that list in the same order.
                                i.putExtra("pos", arg2);
                                startActivityForResult(i, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
					edit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Constants.flag is set to 2 before Add_Allergies is opened with
							// request code 2.
							Constants.flag = 2;
							Intent intent = new Intent(getApplicationContext(), Add_Allergies.class);
							startActivityForResult(intent, 2);
						}
					});
					// The dialog is dismissed here and again a few lines below.
					mProgress.dismiss();
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 6) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.current_prescription, null);
					View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);
					currentMedicationListview = (ListView) insertPoint.findViewById(R.id.list);
					edit.setText("Add");
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						cur = db.getValues("Select * from current_medication where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					currentMedicationListDetails = new ArrayList<CurrentMedicationDetails>();
					CurrentMedicationDetails currentMedication;
					if(cur != null) {
						while (cur.moveToNext()) {
							currentMedication = new CurrentMedicationDetails();
							// Columns used: 0 pid, 1 uid, 2 medication, 3 dose, 4 physician, 5
							// indication, 6 date, 7 note.
							currentMedication.setPid( cur.getInt( 0 ) );
							currentMedication.setUid( cur.getInt( 1 ) );
							currentMedication.setMedication( cur.getString( 2 ) );
							currentMedication.setDose( cur.getString( 3 ) );
							currentMedication.setPhysician( cur.getString( 4 ) );
							currentMedication.setIndication( cur.getString( 5 ) );
							currentMedication.setDate(cur.getString(6));
							currentMedication.setNote(cur.getString(7));
							currentMedicationListDetails.add( currentMedication );
						}

					}

					// CurrentMedicationsList shows the rows, and an empty result hides the list
					// and shows the zero-count toast.
					if (currentMedicationListDetails.size()>0){
						ArrayList<String> list = new ArrayList<String>();
						for(int i = 0; i < currentMedicationListDetails.size(); i++){
							list.add(currentMedicationListDetails.get(i).getMedication() );
						}
						CurrentMedicationsList adapter = new CurrentMedicationsList(getApplicationContext(),currentMedicationListDetails);
						currentMedicationListview.setAdapter( adapter );
					}else{
						currentMedicationListview.setVisibility( View.GONE );
						Toast.makeText( getApplicationContext(), "Number Of Medications " +(currentMedicationListDetails.size()) + " Please Click on Add", Toast.LENGTH_SHORT ).show();
					}
					if (cur.getCount() > 0) {
						try{
							if(cur != null){
								cur.moveToFirst();
							}
						}catch (Exception e) {
						}
					}
					currentMedicationListview.setOnItemClickListener( new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							try{
								Intent i = new Intent(getApplicationContext(),EditCurrentPrescriptions.class);
								// "pos" indexes currentMedicationListDetails, which is in the same
								// order as the adapter.
								i.putExtra( "pos", arg2 );

								startActivityForResult( i, 1 );

							}
							catch (Exception e)
							{
								e.printStackTrace();

							}

						}
					} );
					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), AddCurrentMedications.class);
							startActivityForResult(i, 5);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 8) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.health_screenings, null);
					View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));

					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);
					ListView screeningList = (ListView) insertPoint.findViewById(R.id.list);
					edit.setText("Add");
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						// The query result is stored in the curScreenings field, and its rows are
						// copied into healthScreening below.
						curScreenings = db.getValues("Select * from health_screenings where uid= ? ",
								new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					healthScreening = new ArrayList<HealthScreeningsDetails>();
					HealthScreeningsDetails screening;
					if (curScreenings != null) {
						while (curScreenings.moveToNext()) {
							screening = new HealthScreeningsDetails();
							screening.setPid(curScreenings.getInt(0));
							screening.setUid(curScreenings.getInt(1));
							screening.setScreening(curScreenings.getString(2));
							screening.setDate(curScreenings.getString(3));
							screening.setFinding(curScreenings.getString(4));
							healthScreening.add(screening);
						}
					}
					if (healthScreening.size() > 0) {
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < healthScreening.size(); i++) {
							list.add(healthScreening.get(i).getScreening());
						}
						HealthScreeningList adapter = new HealthScreeningList(getApplicationContext(), healthScreening);
						screeningList.setAdapter(adapter);
					} else {
						screeningList.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Number Of Screenings " + (healthScreening.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
					}
					// Tapping a row opens EditHealthScreenings with the tapped index into
					// healthScreening.
					screeningList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							try {
								Intent i = new Intent(getApplicationContext(), EditHealthScreenings.class);
								i.putExtra("pos", arg2);
								startActivityForResult(i, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					edit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), AddHealthScreenings.class);
							startActivityForResult(i, 1);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));

					View[] children = new View[]{menu, app};

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 7) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.other_non_prescription, null);
					View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);

					nonprescriptionListView = (ListView) insertPoint
							.findViewById(R.id.list);
					edit.setText("Add");
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						cur = db.getValues("Select * from non_prescription where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					nonPrescriptionDetailsList = new ArrayList<NonPrescriptionDetails>();
					NonPrescriptionDetails nonPrescription;
					if (cur != null) {
						while (cur.moveToNext()) {
							nonPrescription = new NonPrescriptionDetails();
							nonPrescription.setPid(cur.getInt(0));
							nonPrescription.setUid(cur.getInt(1));
							nonPrescription.setMedication(cur.getString(2));
							nonPrescription.setDose(cur.getString(3));
							nonPrescription.setFrequency(cur.getString(4));
							nonPrescription.setReason(cur.getString(5));
							nonPrescriptionDetailsList.add(nonPrescription);
						}
					}
					// NonPrescriptionList shows the rows, and an empty result hides the list and
					// shows the zero-count toast.
					if (nonPrescriptionDetailsList.size()>0){
						ArrayList<String> list = new ArrayList<String>();
						for(int i = 0; i < nonPrescriptionDetailsList.size(); i++){
							list.add(nonPrescriptionDetailsList.get(i).getMedication() );
						}
						NonPrescriptionList adapter = new NonPrescriptionList(getApplicationContext(),nonPrescriptionDetailsList);
						nonprescriptionListView.setAdapter( adapter );
					}else{
						nonprescriptionListView.setVisibility( View.GONE );
						Toast.makeText( getApplicationContext(), "Number Of Prescriptions " +(nonPrescriptionDetailsList.size()) + " Please Click on Add", Toast.LENGTH_SHORT ).show();
					}
					if (cur.getCount() > 0) {
						try{
							if(cur != null){
								cur.moveToFirst();
							}
						}catch (Exception e) {
						}
					}
					nonprescriptionListView.setOnItemClickListener( new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							try{
								// Tapping a row opens EditNonPrescription with the tapped index
								// into nonPrescriptionDetailsList.
								Intent i = new Intent(getApplicationContext(),EditNonPrescription.class);
								i.putExtra( "pos", arg2 );
								startActivityForResult( i, 1 );
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					} );
					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),AddNonPrescription.class);
							startActivityForResult(i, 1);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 9) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.ancillary_aids, null);
					View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);

					ancillaryListView = (ListView) insertPoint.findViewById(R.id.list);
					// The slide button is bound before the data loads, so the menu can be reopened
					// even if the rest of the branch throws.
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						cursorAncillary= db.getValues("Select * from ancillary_aids where uid= ? ",new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					ancillary = new ArrayList<AncillaryAidsDetails>();
					AncillaryAidsDetails ancillary1;
					if (cursorAncillary != null) {
						while (cursorAncillary.moveToNext()) {
							ancillary1 = new AncillaryAidsDetails();
							ancillary1.setPid(cursorAncillary.getInt(0));
							ancillary1.setUid(cursorAncillary.getInt(1));
							ancillary1.setAncillaryaids(cursorAncillary.getString(2));
							ancillary.add(ancillary1);
						}
					}
					// The list is made visible again here, because a previous empty load may have
					// hidden it.
					if (ancillary.size() > 0) {
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < ancillary.size(); i++) {
							list.add(ancillary.get(i).getAncillaryaids());
						}
						Ancillary adapter = new Ancillary(getApplicationContext(), ancillary);
						ancillaryListView.setAdapter(adapter); ancillaryListView.setVisibility(View.VISIBLE);
					} else {
						ancillaryListView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Number Of Ancillary Aids  " + (ancillary.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
					}
					// Tapping a row shows a Yes/No dialog. Yes deletes the row and reloads the
					// list in place, and No only closes the dialog.
					ancillaryListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							try {
								positionOfAncillary = arg2;
								AlertDialog.Builder builder;
								builder = new AlertDialog.Builder(FacebookSlider.this);
								builder.setCancelable(true);
								// Html.fromHtml is used to colour the dialog title black.
								builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
								builder.setInverseBackgroundForced(true);
								builder.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												db = new PHRDb(getApplicationContext());
												db.openConnection();
												try
												{
													// The delete is limited to the logged-in user and
													// the tapped row's pid. For example, uid 4 and pid
													// 17 give whereArgs {"4", "17"}.
													String where = "uid= ? and p_id= ?";
													String[] whereArgs = new String[] {String.valueOf(MainActivity.loggedIn),String.valueOf(ancillary.get(positionOfAncillary).getPid())};
													db.deleteOneRecord(ancillary.get(positionOfAncillary).getPid(),"ancillary_aids", whereArgs, where);
													// The ancillary_aids table is queried again after
													// the delete, so the list reflects what is left.
													cursorAncillary= db.getValues("Select * from ancillary_aids where uid= ? ",new String[]{String.valueOf(MainActivity.loggedIn)});
													Toast.makeText(FacebookSlider.this, "Deleted Successfully",Toast.LENGTH_SHORT).show();
												}catch(Exception e)
												{
													// If the delete or the reload fails, the connection
													// is closed and the list is rebuilt from whatever
													// cursorAncillary holds.
													db.closeConnection();e.printStackTrace();
												}
												ancillary = new ArrayList<AncillaryAidsDetails>();
												AncillaryAidsDetails ancillary1;
												if (cursorAncillary != null) {
													while (cursorAncillary.moveToNext()) {
														ancillary1 = new AncillaryAidsDetails();
														ancillary1.setPid(cursorAncillary.getInt(0));
														ancillary1.setUid(cursorAncillary.getInt(1));
														ancillary1.setAncillaryaids(cursorAncillary.getString(2));
														ancillary.add(ancillary1);
													}
												}
												// A new adapter is set on the rebuilt list, because
												// the old adapter still references the old list
												// object.
												Ancillary adapter = new Ancillary(getApplicationContext(), ancillary);
												ancillaryListView.setAdapter(adapter);
											}

										});
								builder.setNegativeButton("No",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										});
								AlertDialog alert = builder.create();
								alert.show();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// AncillaryAids is opened with request code 1. Its "ancillary_aids" result
					// makes onActivityResult reopen position 9.
					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),AncillaryAids.class);
							startActivityForResult(i, 1);
						}
					});

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 10) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.surgeries_procedures, null);
					View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);
					Cursor	cur= null;
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					String[] category=getApplicationContext().getResources().getStringArray(R.array.surgeries_categories);
					try
					{
						cur = db.getValues("Select * from category_surgery ");
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					List<Category> cat=new ArrayList<Category>();
					// When the category table is empty or could not be read, it is filled from
					// surgeries_categories, and a failed insert is skipped. cur is not queried
					// again, so cat reflects only the rows from before seeding.
					if(cur==null || cur.getCount() <=0)
					{
						for(int i = 0 ; i < category.length ;i++)
							try
						{
							db.insertValuesCategory(category[i]);
						}catch(SQLException e)
						{
						}

					}
					if (cur != null) 
					{
						while (cur.moveToNext()) 
						{
							try 
							{
								Category category1 = new Category();
								category1.setCategory_name(cur.getString(1));
								cat.add(category1);

							}catch(Exception ex)
							{
							}
						}
					}
					// When surgeries_list has no rows, setSurgeries fills it from the fifteen
					// grouped string arrays.
					Cursor cursor = db.getValues("Select * from surgeries_list ");
					if(cursor!=null && cursor.getCount()>0)
					{
						cursor.moveToFirst();

					}else{
						setSurgeries();
					}
					surgeryListView= (ListView)insertPoint.findViewById(R.id.list);
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						// The user's surgeries are read with columns 0 pid, 1 uid, 2 category, 3
						// subcategory, 4 date and 5 notes.
						surgeryCursor = db.getValues("Select * from surgery where uid= ? ",new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					surgeries_list = new ArrayList<Surgeries>();
					Surgeries sur;
					if (surgeryCursor != null) {
						while (surgeryCursor.moveToNext()) {
							sur = new Surgeries();
							sur.setUid(surgeryCursor.getInt(1));
							sur.setPid(surgeryCursor.getInt(0));
							sur.setCategory(surgeryCursor.getString(2));
							sur.setSubcategory(surgeryCursor.getString(3));
							sur.setDate(surgeryCursor.getString(4));
							sur.setNotes(surgeryCursor.getString(5));
							surgeries_list.add(sur);
						}
					}
					// MySimpleArrayAdapter shows the rows, and an empty result hides the list and
					// shows the zero-count toast.
					if (surgeries_list.size() > 0) {

						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < surgeries_list.size(); i++) {
							list.add(surgeries_list.get(i).getSubcategory());
						}
						MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(getApplicationContext(), surgeries_list);
						surgeryListView.setAdapter(adapter);
					} else {
						surgeryListView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Number Of Surgeries " + (surgeries_list.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
					}

					surgeryListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							try {
								Intent i = new Intent(getApplicationContext(), EditSurgeries.class);
								// "pos" indexes surgeries_list, which is in the same order as the
								// adapter.
								i.putExtra("pos", arg2);
								startActivityForResult(i, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					edit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// As in the allergies section, Constants.flag is set to 2 before
							// Add_Surgeries is opened with request code 2.
							Constants.flag = 2;
							Intent intent = new Intent(getApplicationContext(), Add_Surgeries.class);
							startActivityForResult(intent, 2);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));

					View[] children = new View[]{menu, app};

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 11) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.medical_history, null);
					View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);

					medicalHistoryList = (ListView) insertPoint.findViewById(R.id.list);
					edit.setText("Add");
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					Cursor cur = null;
					try {
						cur = db.getValues("Select * from medicalhistory where uid= ? ",
								new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					medicalHistoryDetails = new ArrayList<MedicalConditionsDetails>();
					MedicalConditionsDetails history;
					if (cur != null) {
						while (cur.moveToNext()) {
							history = new MedicalConditionsDetails();
							history.setP_id(cur.getInt(0));
							history.setUid(cur.getInt(1));
							history.setCondition(cur.getString(2));
							history.setDate(cur.getString(3));
							history.setTreatment(cur.getString(4));
							history.setTreatingPhysician(cur.getString(5));
							medicalHistoryDetails.add(history);
						}
					}
					if (medicalHistoryDetails.size()>0){
						ArrayList<String> list = new ArrayList<String>();
						for(int i = 0; i < medicalHistoryDetails.size(); i++){
							list.add(medicalHistoryDetails.get(i).getCondition() );
						}
						MedicalHistoryList adapter = new MedicalHistoryList(getApplicationContext(),medicalHistoryDetails);
						medicalHistoryList.setAdapter(adapter);
					}else{
						medicalHistoryList.setVisibility(View.GONE);
						// The toast text has no space before the number. For example, with no rows
						// it reads "History is empty0 Please Click on Add".
						Toast.makeText(getApplicationContext(), "History is empty" +(medicalHistoryDetails.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
					}
					if (cur.getCount() > 0) {
						try{
							if(cur != null){
								cur.moveToFirst();
							}
						}catch (Exception e) {
						}
					}
					medicalHistoryList.setOnItemClickListener( new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							try{
								Intent i = new Intent(getApplicationContext(),EditMedicalHistory.class);
								// "pos" indexes medicalHistoryDetails, which is in the same order
								// as the adapter.
								i.putExtra( "pos", arg2 );
								startActivityForResult( i, 1 );
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					} );
					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),Add_MedicalHistory.class);
							startActivityForResult(i, 1);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 12) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.restrictions, null);
					View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));

					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);
					ListView listview = (ListView) insertPoint
							.findViewById(R.id.list);
					edit.setText("Add");
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						cur = db.getValues("Select * from physical_restriction where uid= ? ",
								new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					prdetails= new ArrayList<PhysicalRestricitonDetails>();
					PhysicalRestricitonDetails restriction;
					if (cur != null) {
						while (cur.moveToNext()) {
							restriction = new PhysicalRestricitonDetails();
							restriction.setPid(cur.getInt(0));
							restriction.setUid(cur.getInt(1));
							restriction.setRestricion(cur.getString(2));
							restriction.setReason(cur.getString(3));
							prdetails.add(restriction);
						}
					}

					// PhysicalRestricationsList shows the rows, and an empty result hides the list
					// and shows the zero-count toast.
					if (prdetails.size() > 0) {

						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < prdetails.size(); i++) {
							list.add(prdetails.get(i).getRestricion());
						}
						PhysicalRestricationsList adapter = new PhysicalRestricationsList(getApplicationContext(),
								prdetails);
						listview.setAdapter(adapter);
					} else {
						listview.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Number Of Restrictions " +(prdetails.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
					}
					if (cur.getCount() > 0) {
						try{
							if(cur != null){
								cur.moveToFirst();
							}
						}catch (Exception e) {
						}
					}

					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							try{
								Intent i = new Intent(getApplicationContext(),EditPhysicalRestriction.class);
								// "pos" indexes prdetails, which is in the same order as the
								// adapter.
								i.putExtra( "pos", arg2 );
								startActivityForResult( i, 1 );
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});

					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), AddPhysicalRestriction.class);
							startActivityForResult(i, 1);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 13) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.emergency_contacts, null);
					View insertPoint = FacebookSlider.this.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);
					ListView listview = (ListView) insertPoint.findViewById(R.id.list);

					edit.setText("Add");
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						cur = db.getValues("Select * from emergency where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					emergencyDetails = new ArrayList<EmergencyDetails>();
					EmergencyDetails contact;
					if (cur != null) {
						while (cur.moveToNext()) {
							contact = new EmergencyDetails();
							contact.setPid(cur.getInt(0));
							contact.setUid(cur.getInt(1));
							contact.setName(cur.getString(2));
							contact.setRelationship(cur.getString(3));
							contact.setWorkphone(cur.getString(4));
							contact.setHomephone(cur.getString(5));
							contact.setMobilephone(cur.getString(6));
							emergencyDetails.add(contact);
						}
					}
					// EmergencyList shows the rows, and an empty result hides the list and shows
					// the zero-count toast.
					if (emergencyDetails.size() > 0) {
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < emergencyDetails.size(); i++) {
							list.add(emergencyDetails.get(i).getName());
						}
						EmergencyList adapter = new EmergencyList(getApplicationContext(), emergencyDetails);
						listview.setAdapter(adapter);
					} else {
						listview.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Number Of Contacts " + (emergencyDetails.size()) + " Please Click on Add", Toast.LENGTH_SHORT).show();
					}
					if (cur.getCount() > 0) {
						try{
							if(cur != null){
								cur.moveToFirst();
							}
						}catch (Exception e) {
						}
					}

					listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							try {
								Intent i = new Intent(getApplicationContext(), EditEmergencyContacts.class);
								// "pos" indexes emergencyDetails, which is in the same order as
								// the adapter.
								i.putExtra("pos", arg2);
								startActivityForResult(i, 1);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), AddEmergencyContacts.class);
							startActivityForResult(i, 1);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				} else if (position == 14) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.bp_log, null);
					final View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);
					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					edit = (Button) insertPoint.findViewById(R.id.edit);
					// The listview field is reused for this section's list, so it now points at
					// this layout's list.
					listview = (ListView) insertPoint.findViewById(R.id.list);
					export = (Button) insertPoint.findViewById(R.id.export);
					clearlog = (Button) insertPoint.findViewById(R.id.clearlog);
					edit.setText("Add");
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					bpDetails = new ArrayList<BPDetails>();
					try {
						cur = db.getValues("Select * from bloodpressure where uid= ? " , new String[]{ String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					BPDetails reading;

					if(cur != null) {
						while (cur.moveToNext()) {
							reading = new BPDetails();
							// Columns used: 2 arm, 3 position, 4 systolic, 5 diastolic, 6 pulse, 7
							// weight, 9 date. Systolic and diastolic are set out of order but read
							// from the right columns.
							reading.setPid( cur.getInt( 0 ) );
							reading.setUid( cur.getInt( 1 ) );
							reading.setArm( cur.getString( 2 ) );
							reading.setPostion(cur.getString(3));
							reading.setDiastolic( cur.getString( 5 ) );
							reading.setSystolic( cur.getString( 4 ) );
							reading.setPulse( cur.getString( 6 ) );
							reading.setWeight(cur.getString(7));
							reading.setDate(cur.getString(9));
							bpDetails.add( reading );
						}

					}

					// BPList shows the readings, and an empty result hides the list and shows the
					// zero-count toast.
					if (bpDetails.size()>0){
						ArrayList<String> list = new ArrayList<String>();
						for(int i = 0; i < bpDetails.size(); i++){
							list.add(bpDetails.get(i).getSystolic() );
						}
						BPList adapter = new BPList(getApplicationContext(),bpDetails);
						listview.setAdapter( adapter );
					}else{
						listview.setVisibility( View.GONE );
						Toast.makeText( getApplicationContext(), "Number Of BloodPressure " +(bpDetails.size()) + " Please Click on Add", Toast.LENGTH_SHORT ).show();
					}
					if (cur.getCount() > 0) {
						try{
							if(cur != null){
								cur.moveToFirst();
							}
						}catch (Exception e) {
						}
					}
					clearlog.setOnClickListener( new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Deletes the user's readings and redraws the section, as after a delete
							db.deleteOneRecord(0, "bloodpressure", new String[]{ String.valueOf(MainActivity.loggedIn) }, "uid= ?");
							// After the delete, which passes a where clause naming only uid,
							// replaying a click on menu position 14 runs this section's branch
							// again, so the list is rebuilt from the table.
							listView.performItemClick(listView,14, listView.getItemIdAtPosition(14));
						}
					} );
					// Export writes the user's readings to a CSV file on external storage and
					// offers it to a send-mail chooser.
					export.setOnClickListener( new OnClickListener() {
						@Override
						public void onClick(View v) {

							// The export runs only if readings were loaded when the section
							// opened. Rows added since then are still picked up by the new query
							// below.
							if (bpDetails.size() > 0) {
								List<String> listofdata = new ArrayList<String>();
								try {
									cur = db.getValues(
											"Select * from bloodpressure where uid= ? ",
											new String[] { String.valueOf(MainActivity.loggedIn) });
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (cur != null) {
									while (cur.moveToNext()) {
										// Each CSV line joins columns 2 to 8 with commas. For
										// example, values L, Sitting, 120, 80, 72, 70 and x give
										// "L,Sitting,120,80,72,70,x".
										listofdata.add(cur.getString(2) + ","+ cur.getString(3) + "," + cur.getString(4) + "," +cur.getString(5)+ "," +cur.getString(6)+ "," +cur.getString(7)+ "," +cur.getString(8));
									}
								}

								// This relative path is appended to the external storage root, and
								// the same path is used for writing the file and for building the
								// URI.
								String dir = "/Android/data/com.dalvoria.phr/csv/";

								// The header and the lines are written to data.csv, and the file
								// is overwritten on each export.
								generateCsvFile(
										Environment.getExternalStorageDirectory()
												.toString() + dir,
										"data.csv", listofdata);

								// The attachment URI points at the file that was just written, so
								// the chooser sends the current export.
								Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + dir, "data.csv"));
								Log.d("321", "a" + uri.toString());
								Intent emailIntent = new Intent(Intent.ACTION_SEND);

								emailIntent.setType("plain/text");
								// The recipient list holds one empty address, which leaves the
								// user to choose the recipient in the mail app.
								String to = "";
								String[] to_id = { to };
								emailIntent.putExtra(Intent.EXTRA_EMAIL, to_id);
								emailIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Attachment");
								emailIntent
										.putExtra(
												Intent.EXTRA_STREAM,
												uri);
								emailIntent.putExtra(Intent.EXTRA_TEXT,
										"Blood pressure Log");
								startActivity(Intent.createChooser(emailIntent,
										"Send mail..."));
							}
						}
					} );

					// Tapping a reading opens EditBloodPressureLog with the tapped index into
					// bpDetails.
					listview.setOnItemClickListener( new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							try{
								Intent i = new Intent(getApplicationContext(),EditBloodPressureLog.class);
								i.putExtra( "pos", arg2 );
								startActivityForResult( i, 1 );
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					} );
					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),AddBPLog.class);
							startActivityForResult(i, 1);
						}
					});
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				}else if (position == 15) {
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.select_diet_log, null);
					final View insertPoint = FacebookSlider.this
							.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					// The export button is looked up in app, not in the inserted layout. The
					// lookup happens before the tab bar is removed from app.
					Button	export = (Button)app.findViewById(R.id.export);
					export.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								List<String> listofdata = new ArrayList<String>();
								try {
									// The query uses the PHRDb that the db field holds when the
									// button is clicked.
									cur = db.getValues(
											"Select * from dietlog where uid= ? ",
											new String[] { String.valueOf(MainActivity.loggedIn) });
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (cur != null) {
									while (cur.moveToNext()) {
										// Each line joins columns 2, 3, 4 and 6 with commas;
										// column 5 is skipped.
										listofdata.add(cur.getString(2) + ","+ cur.getString(3) + "," + cur.getString(4) + ","+cur.getString(6));
									}
								}

								String dir = "/Android/data/com.dalvoria.phr/csv/";

								// The diet export goes to data1.csv in the same directory, so it
								// does not overwrite the blood pressure file.
								generateCsvFileForDiet(
										Environment.getExternalStorageDirectory()
												.toString() + dir,
										"data1.csv", listofdata);

								Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + dir, "data1.csv"));
								Log.d("321", "a" + uri.toString());
								Intent emailIntent = new Intent(Intent.ACTION_SEND);

								emailIntent.setType("plain/text");
								String to = "";
								String[] to_id = { to };
								emailIntent.putExtra(Intent.EXTRA_EMAIL, to_id);
								emailIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Attachment");
								emailIntent
										.putExtra(
												Intent.EXTRA_STREAM,
												uri);
								emailIntent.putExtra(Intent.EXTRA_TEXT,
										"Diet Log");
								startActivity(Intent.createChooser(emailIntent,
										"Send mail..."));
							}

					});
					((ViewGroup) app).removeView(bar);

					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));
					// The meal screens are started without a request for a result, so returning
					// from them does not trigger onActivityResult.
					breakfast = (Button) insertPoint.findViewById(R.id.breakfast);
					breakfast.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// On button click spawning a new Activity
							// using Intent
							Intent intent = new Intent(FacebookSlider.this,
									ShowListOfDiets.class);
							intent.putExtra("mode", 101);
							startActivity(intent);
						}
					});
					lunch = (Button) insertPoint.findViewById(R.id.lunch);
					lunch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// On button click spawning a new Activity
							// using Intent
							Intent intent = new Intent(FacebookSlider.this,
									AddLunchList.class);
							intent.putExtra("mode", 102);
							startActivity(intent);
						}
					});
					dinner = (Button) insertPoint.findViewById(R.id.dinner);
					dinner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// On button click spawning a new Activity
							// using Intent
							Intent intent = new Intent(FacebookSlider.this,
									Dinnerlist.class);
							intent.putExtra("mode", 103);

							startActivity(intent);
						}
					});
					snacks = (Button) insertPoint.findViewById(R.id.snacks);
					snacks.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// On button click spawning a new Activity
							// using Intent
							Intent intent = new Intent(FacebookSlider.this,
									AddSnacksList.class);
							intent.putExtra("mode", 104);

							startActivity(intent);
						}
					});

					View[] children = new View[]{menu, app};

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
					mProgress.dismiss();
				}
				else if (position == 16) {
					// Position 16 logs out. The restrictions layout is inserted only as the view
					// shown while the activity finishes.
					LayoutInflater vi = (LayoutInflater) FacebookSlider.this.getApplicationContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.restrictions, null);
					View insertPoint = FacebookSlider.this.findViewById(R.id.linear);
					((ViewGroup) insertPoint).addView(v, 0,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					ViewGroup bar = (ViewGroup) app.findViewById(R.id.tabBar);
					((ViewGroup) app).removeView(bar);

					btnSlide = (Button) insertPoint.findViewById(R.id.BtnSlide);
					btnSlide.setOnClickListener(new ClickListenerForScrolling(
							scrollView, menu));

					// loggedIn is cleared before MainActivity starts, so later queries keyed on it
					// match no user.
					MainActivity.loggedIn = 0;
					View[] children = new View[] { menu, app };

					int scrollToViewIdx = 1;
					scrollView.initViews(children, scrollToViewIdx,
							new SizeCallbackForMenu(btnSlide));
	                
					Intent i = new Intent(getBaseContext(), MainActivity.class);
					startActivity(i);
					// finish runs before the dialog is dismissed, and the dismiss calls that
					// follow still execute.
					finish();
					mProgress.dismiss();
				}
				// Close loading dialog
				mProgress.dismiss();
				// This focus request and the touch listener apply to the tapped menu row, not to
				// the content area.
				view.requestFocus(View.FOCUS_DOWN);
				// On a press or release the row takes focus if it does not already have it.
				// Returning false lets the normal click handling continue.
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								if (!v.hasFocus()) {
									v.requestFocus();
								}
								break;
						}
						return false;
					}
				});

			}

			// With menuOut true, the slide view scrolls to the menu's width, which covers the menu
			// with the content. The flag is then reset to false, so the next slide-button click
			// opens the menu again.
			private void slideMenu(FacebookSlideView scrollView, View menu) {
				// getMeasuredWidth is 0 before the menu has been measured, and in that case both
				// branches scroll to 0.
				int menuWidth = menu.getMeasuredWidth();
				menu.setVisibility(View.VISIBLE);
				if (!menuOut) {
					Log.d("===slide==", "Scroll to right");
					int left = 0;
					scrollView.smoothScrollTo(left, 0);
				} else {
					Log.d("===slide==", "Scroll to left");
					int left = menuWidth;
					scrollView.smoothScrollTo(left, 0);
				}
				menuOut = false;
			}

		});

		// Once the handler is installed, btnSlide is rebound to the button inside the tab bar, and
		// initViews is re-run so the size callback measures that button.
		btnSlide = (Button) tabBar.findViewById(R.id.BtnSlide);
		btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView,
				menu));

		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(btnSlide));

	}

	/**
	 * Passing true shows the save and cancel buttons and hides edit, and passing false does the
	 * reverse. The save and cancel fields must be bound before this is called.
	 */
	public void showSave(boolean flag) {
		
		if (flag) {
			save.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
		} else if(!flag) {
			save.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Asks for confirmation before leaving. Yes sends the user to the home screen and finishes
	 * this activity, and No only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to exit?</font>"));
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					 // A MAIN intent in the HOME category, with NEW_TASK set, brings up the
					 // launcher.
					 Intent intent = new Intent(Intent.ACTION_MAIN);
				        intent.addCategory(Intent.CATEGORY_HOME);
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
				@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Seeds surgeries_list from fifteen string arrays. Every entry of the n-th array is passed
	 * with the number n, from 1 for surgeries_cns to 15 for surgeries_dermatological.
	 */
	void setSurgeries(){
		String[] cns = getResources().getStringArray(R.array.surgeries_cns);
		String[] pns = getResources().getStringArray(R.array.surgeries_pns);
		String[] surgeries_endocrine = getResources().getStringArray(R.array.surgeries_endocrine);
		String[] surgeries_eye = getResources().getStringArray(R.array.surgeries_eye);
		String[] surgeries_ears = getResources().getStringArray(R.array.surgeries_ears);
		String[] surgeries_respiratory = getResources().getStringArray(R.array.surgeries_respiratory);
		String[] surgeries_cardiovascular = getResources().getStringArray(R.array.surgeries_cardiovascular);
		String[] surgeries_lymphatic = getResources().getStringArray(R.array.surgeries_lymphatic);
		String[] surgeries_abdominal_gastrointestinal = getResources().getStringArray(R.array.surgeries_abdominal_gastrointestinal);
		String[] surgeries_urinary = getResources().getStringArray(R.array.surgeries_urinary);
		String[] surgeries_femalereproductive = getResources().getStringArray(R.array.surgeries_femalereproductive);
		String[] surgeries_malereproductive = getResources().getStringArray(R.array.surgeries_malereproductive);
		String[] surgeries_orthopedic = getResources().getStringArray(R.array.surgeries_orthopedic);
		String[] surgeries_breast = getResources().getStringArray(R.array.surgeries_breast);
		String[] surgeries_dermatological = getResources().getStringArray(R.array.surgeries_dermatological);
		
		// Each insert is wrapped on its own, so one failing entry does not stop the rest. This
		// pattern repeats for every array below.
		for(int i = 0 ; i < cns.length ;i++) {
				try {
					db.insertValuesSurgery(cns[i], 1);
				} catch (Exception e) {
				}
		}
		for(int i = 0 ; i < pns.length ;i++) {
			try {
				db.insertValuesSurgery(pns[i], 2);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_endocrine.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_endocrine[i], 3);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_eye.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_eye[i], 4);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_ears.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_ears[i], 5);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_respiratory.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_respiratory[i], 6);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_cardiovascular.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_cardiovascular[i], 7);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_lymphatic.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_lymphatic[i], 8);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_abdominal_gastrointestinal.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_abdominal_gastrointestinal[i], 9);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_urinary.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_urinary[i], 10);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_femalereproductive.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_femalereproductive[i], 11);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_malereproductive.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_malereproductive[i], 12);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_orthopedic.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_orthopedic[i], 13);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_breast.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_breast[i], 14);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < surgeries_dermatological.length ;i++) {
			try {
				db.insertValuesSurgery(surgeries_dermatological[i], 15);
			} catch (Exception e) {
			}
		}
		
	}
	/**
	 * Seeds the allergy list: every food entry is inserted with 1 and every beverage entry with 3,
	 * and each failed insert is skipped.
	 */
	void setSubCategory(){
		String[] foods = getResources().getStringArray(R.array.allergy_food);
		String[] beverages = getResources().getStringArray(R.array.allergy_beverages);
		for(int i = 0 ; i < foods.length ;i++) {
			try {
				db.insertValuesAllergySubCategory(foods[i], 1);
			} catch (Exception e) {
			}
		}
		for(int i = 0 ; i < beverages.length ;i++) {
			try {
				db.insertValuesAllergySubCategory(beverages[i], 3);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates the directory if needed and writes a header line followed by one line per data
	 * string. An IOException is only logged, and no file is attached on failure.
	 */
	private static void generateCsvFile(String dir, String fileName,List<String> data) {
		try {
			File theDir = new File(dir);
			theDir.mkdirs();
			// FileWriter without the append flag truncates an existing file, so each export
			// replaces the previous one.
			FileWriter writer = new FileWriter(dir + fileName);
			
			// This header has four names, while each blood pressure line has seven values.
			writer.append("Time" + "," + "date"+ "," + "Blood Pressure" + "," + "Category" + "\n");
			for (int i = 0; i < data.size(); i++) {
				writer.append(data.get(i) + "\n");
			}
			
			writer.flush();
			writer.close();
		} catch (IOException e) {
			Log.i("file", e.getMessage());
		}
	}
	/**
	 * Writes the diet CSV in the same way as generateCsvFile: it makes the directory, writes a
	 * four-column header, then one line per entry.
	 */
	private static void generateCsvFileForDiet(String dir, String fileName,List<String> data) {
		try {
			File theDir = new File(dir);
			theDir.mkdirs();
			FileWriter writer = new FileWriter(dir + fileName);

			writer.append("Date" + "," + "Time"+ "," + "Food Taken" + "," + "Category" + "\n");
			for (int i = 0; i < data.size(); i++) {
				writer.append(data.get(i) + "\n");
			}

			writer.flush();
			writer.close();
		} catch (IOException e) {
			Log.i("file", e.getMessage());
		}
	}


    // Reopens the section named in the returned result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and the request code is ignored. Each result must
        // carry a "result" string extra, or result.equals throws.
        if(resultCode == RESULT_OK){
            String result=data.getStringExtra("result");
            if(result.equals("surgeries")) {
                // The slide button listener is set again before the click is replayed, on the
                // button the field holds at that moment.
                btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
                // performItemClick calls the menu handler with this position, so the section's
                // branch rebuilds its list from the database.
                listView.performItemClick(listView,10, listView.getItemIdAtPosition(10));
            }
            if(result.equals("patientinfo")) {

                listView.performItemClick(listView,0, listView.getItemIdAtPosition(0));
            }
            if(result.equals("physicalrestrictions")) {
                listView.performItemClick(listView,12, listView.getItemIdAtPosition(12));
            }
            if(result.equals("emergency")) {
                listView.performItemClick(listView,13, listView.getItemIdAtPosition(13));
            }
            if(result.equals("allergies")) {
                btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
                listView.performItemClick(listView,5, listView.getItemIdAtPosition(5));
            }
            if(result.equals("nonsync")) {
                btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
                listView.performItemClick(listView,1, listView.getItemIdAtPosition(1));
            }
            if(result.equals("insurance")) {
                btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
                listView.performItemClick(listView,2, listView.getItemIdAtPosition(2));
            }if(result.equals("nonprescription")) {
                btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
                listView.performItemClick(listView,7, listView.getItemIdAtPosition(7));
            }
            else if(result.equals("physician")) {
                listView.performItemClick(listView,3, listView.getItemIdAtPosition(3));
            }else if(result.equals("patientInfo")) {
                listView.performItemClick(listView,0, listView.getItemIdAtPosition(0));
            }else if(result.equals("immunization")) {
                listView.performItemClick(listView,4, listView.getItemIdAtPosition(4));
            }else if(result.equals("medicalhistory")) {
                listView.performItemClick(listView,11, listView.getItemIdAtPosition(11));
            }else if(result.equals("current_medication")) {
                listView.performItemClick(listView,6, listView.getItemIdAtPosition(6));
            } else if(result.equals("health_screenings")) {
                listView.performItemClick(listView,8, listView.getItemIdAtPosition(8));
            } else if(result.equals("ancillary_aids")) {
                listView.performItemClick(listView,9, listView.getItemIdAtPosition(9));
            } else if(result.equals("surgeries")) {
                listView.performItemClick(listView,10, listView.getItemIdAtPosition(10));
            }
            else if(result.equals("bloodpressure")) {
                listView.performItemClick(listView,14, listView.getItemIdAtPosition(14));
            }
            else if(result.equals("nonsync")) {
                listView.performItemClick(listView,1, listView.getItemIdAtPosition(1));
            }

        }
    }

    /**
     * Required by the OnClickListener interface. It does nothing, because every button gets its
     * own listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * appointmentList holds the synced appointments. It is shared by onCreate, the position 0 and
     * 1 branches, and the row-click handlers that read it when a row is tapped.
     */
    List<Appointments> appointmentList;
    Button  add;

    /**
     * Returns one more than the largest event ID in the calendar.
     */
    public long GetMaxID(ContentResolver cr, Uri cal_uri,Context context){

        // A null URI falls back to the calendar provider's events table.
        if(cal_uri == null){
            cal_uri = Uri.parse("content://com.android.calendar/events");
        }

        // The projection asks for the largest event _id. For example, if the largest ID is 41, the
        // method returns 42.
        Cursor cursor = cr.query(cal_uri, new String[] { "MAX(_id) as max_id" }, null, null, "_id");

        cursor.moveToFirst();

        long max_val = cursor.getLong(cursor.getColumnIndex("max_id"));

        return  max_val+1;
    }
    /**
     * Gets the details of an event with a particular ID from the system calendar
     */
    public static CalendarData GetEventDetails(String ID,Context context)
    {
        // Returns null when no event with this ID is found.
        CalendarData temp = null;

        ContentResolver contentResolver = context.getContentResolver();
        // Reads every calendar's _id into a set. Only the size of that set is used below.
        Cursor cursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"),
                (new String[]{"_id", "calendar_displayName","visible"}), null, null, null);
        HashSet<String> calendarIds = new HashSet<String>();
        try
        {
            System.out.println("Count="+cursor.getCount());
            // Exceptions from reading the calendars are printed and swallowed. If the query
            // returned null, the set stays empty.
            if (cursor.getCount() > 0)
            {
                System.out.println("the control is just inside of the cursor.count loop");

                while (cursor.moveToNext())
                {
                    String _id = cursor.getString(0);
                    calendarIds.add(_id);

                }
            }
        }
        catch (AssertionError ex) { ex.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
        // The loop counter itself is used as the calendar id, covering 0 up to and including the
        // number of calendars found. For example, with two calendars it queries ids 0, 1 and 2.
        for (int id = 0; id <= calendarIds.size(); id++) {
            Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when")
                    .buildUpon();
            long now = System.currentTimeMillis();
            // The instances query covers a fixed window that reaches the same span before and
            // after the current time.
            ContentUris.appendId(builder, now - 864000000000L);
            ContentUris.appendId(builder, now + 864000000000L);
            Cursor eventCursor = contentResolver.query(builder.build(),
                    new String[] { "_id", "title", "begin", "end", "allDay" }, "Calendars._id="
                            + id, null, null);
            System.out.println(id + " eventCursor count=" + eventCursor.getCount());
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToPosition(-1);
                while (eventCursor.moveToNext()) {
                    String eventIDTemp = eventCursor.getString(0);
                    Boolean allDay = !eventCursor.getString(4).equals("0");

                    // The event ID is compared as a string. A match fills the title and the begin
                    // and end times and stops scanning the current calendar only.
                    if(eventIDTemp.equals(ID))
                    {
                        temp = new CalendarData();
                        temp.Title = eventCursor.getString(1);
                        temp.StartDate = eventCursor.getLong(2);
                        temp.EndDate = eventCursor.getLong(3);
                        break;
                    }
                }
            }

        }

        return temp;
    }



    /**
     * Maps "Yes" to 0 and "No" to 1. Any other string also gives 0, and a null argument throws.
     */
    public int getYesOrNo (String data){

        if (data.equals("Yes"))

            return 0;

        else if (data.equals("No"))
            return 1;
        return  0;
    }

    /**
     * Toggles the side menu. Each click scrolls the slide view to reveal or cover the menu,
     * depending on the shared menuOut flag, and then inverts that flag.
     */
    static class ClickListenerForScrolling implements OnClickListener {
		FacebookSlideView scrollView;
		View menu;

		public ClickListenerForScrolling(FacebookSlideView scrollView,
										 View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// The width is read on each click, so it reflects the menu's latest measured size.
			int menuWidth = menu.getMeasuredWidth();
			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);
			if (!menuOut) {
				Log.d("===slide==", "Scroll to right");
				Log.d("===clicked==", "clicked");
				// Scroll near 0 to reveal menu
				int left = 20;
				scrollView.smoothScrollTo(left, 0);
			} else {
				Log.d("===slide==", "Scroll to left");
				Log.d("===clicked==", "clicked");
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;

				scrollView.smoothScrollTo(left, 0);

			}
			// The flag is inverted after scrolling. Every instance shares the flag, so any slide
			// button continues the same open and closed sequence.
			menuOut = !menuOut;
		}

	}
	/**
	 * Sizes the slide view's children. The menu at index 0 is made narrower than the available
	 * width by the slide button's measured width, and every other child gets the full width and
	 * height.
	 */
	static class SizeCallbackForMenu implements
			FacebookSlideView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// The button's width is recorded once layout has run. Before that, btnWidth is 0, and
			// the menu gets the full width.
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			// dims is filled in place. For example, with w = 480 and btnWidth = 72, the menu is
			// sized 408 wide and the content 480.
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth;
			}
		}
	}


	/**
	 * Shows plain strings in the physician_listrow layout, putting each one into the pname text
	 * view.
	 */
	public class PlanetAdapter extends ArrayAdapter<String> {
		private List<String> planetList;

		private Context context;

		public PlanetAdapter(List<String> planetList, Context ctx) {
			super(ctx, R.layout.physician_listrow, planetList);
			this.planetList = planetList;
			context = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused, and a row is inflated only when none is passed in.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = mInflater.inflate(R.layout.physician_listrow,
						parent, false);

			}
			TextView distView = (TextView) convertView.findViewById(R.id.pname);
			final String p = planetList.get(position);
			distView.setText(p);

			return convertView;
		}
	}

	/**
	 * Adapter for the physician list. Each row shows the physician's name in the first text view
	 * and the phone number in the second.
	 */
	public class ListText extends ArrayAdapter<PhysicianDetails> {
		private final Context context;
		private final List<PhysicianDetails> values;

		public ListText(Context context, List<PhysicianDetails> phy) {
			super(context, R.layout.listview_black, phy);
			this.context = context;
			this.values = phy;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, without reusing convertView.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.listview_black, parent,
					false);
			TextView subcategory = (TextView) rowView.findViewById(R.id.textView1);
			TextView sub = (TextView) rowView.findViewById(R.id.textView2);

			subcategory.setText(values.get(position).getPname());
			sub.setText(values.get(position).getPhone());

			return rowView;
		}

	}
	
	/**
	 * Adapter for the ancillary aids list. Each row shows only the aid's name, and the second text
	 * view is hidden.
	 */
	public class Ancillary extends ArrayAdapter<AncillaryAidsDetails> {
		private final Context context;
		private final List<AncillaryAidsDetails> values;

		public Ancillary(Context context, List<AncillaryAidsDetails> aids) {
			super(context, R.layout.listview_black, aids);
			this.context = context;
			this.values = aids;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.listview_black, parent,
					false);
			TextView subcategory = (TextView) rowView
					.findViewById(R.id.textView1);
			TextView sub = (TextView) rowView
							.findViewById(R.id.textView2);
			subcategory.setText(values.get(position).getAncillaryaids());
			sub.setVisibility(View.GONE);
			return rowView;
		}

	}
	/**
	 * Row adapter shared by the allergies and surgeries sections. Each row shows a Surgeries
	 * entry's category and subcategory.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<Surgeries> {
		private final Context context;
		private final List<Surgeries> values;

		public MySimpleArrayAdapter(Context context, List<Surgeries> surgeries_list) {
			super(context, R.layout.listview_surgeries, surgeries_list);
			this.context = context;
			this.values = surgeries_list;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.listview_surgeries, parent,
					false);
			TextView subcategory = (TextView) rowView
					.findViewById(R.id.subcategory);
			TextView category = (TextView) rowView
							.findViewById(R.id.category);
			subcategory.setVisibility(View.VISIBLE);
			subcategory.setText(values.get(position).subcategory);
			// The test reads the category view's text before it is set from the entry, so it
			// compares against the text of the freshly inflated row. Either way, category is
			// filled from the entry.
			if(category.getText().toString().equals("No Known Allergy")){
				subcategory.setVisibility(View.GONE);
				category.setText(values.get(position).category);
			}else
			{
				subcategory.setVisibility(View.VISIBLE);
				category.setText(values.get(position).category);
			}

			return rowView;
		}

	}
}
