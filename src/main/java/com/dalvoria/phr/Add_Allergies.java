/*
 * Lets the logged-in user record an allergy: a category, a sub-category picked from a list or
 * typed in, a reaction and a treatment, saved through PHRDb.insertValuesForAllergies. onCreate
 * first seeds the category_allergy and allergy_list tables from resource arrays when they are
 * empty. It then wires the category spinner so that its index, kept in pos, picks which
 * sub-category input is shown and which check the save button runs. Index 0 loads food
 * sub-categories, 1 beverages, 2 uses none and 3 a free-text field. Cancel, back and a successful
 * save all return RESULT_OK with result "allergies".
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.model.Category;
import com.dalvoria.db.PHRDb;

import java.util.ArrayList;
import java.util.List;

public class Add_Allergies extends Activity {

    EditText subCategoryOther, reaction, treatment;
    Button cancel, save;
    ImageView imageLine;
    TextView subcatheading;

    PHRDb db;
    Cursor cursor;
    Spinner categorySpinner, subCategorySpinner;
    /**
     * Index of the selected category. It starts at 0, so a save before any selection callback
     * takes the food path, matching the food sub-categories loaded first.
     */
    int pos;
    /**
     * Filled from category_allergy on each onCreate; being static, it holds the list read by the
     * most recent instance.
     */
    public static List<Category> cat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_allergy);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        categorySpinner = findViewById(R.id.categorySpinner);
        subCategorySpinner = findViewById(R.id.spinner2);
        save = findViewById(R.id.save);
        imageLine = findViewById(R.id.imageLine);
        cancel = findViewById(R.id.cancel);
        reaction = findViewById(R.id.reaction);
        subcatheading = findViewById(R.id.subcatheading);
        subCategoryOther = findViewById(R.id.subCategoryOther);
        treatment = findViewById(R.id.treatment);
        db = new PHRDb(getApplicationContext());
        db.openConnection();
        // The category spinner is fed from this array, not from the names read out of the
        // database, so pos always indexes this resource array.
        String[] category = getApplicationContext().getResources().getStringArray(R.array.allergy_category);
        try {
            // A failed query is only printed, leaving cursor null, which the check below treats
            // like an empty table and seeds.
            cursor = db.getValues("Select * from category_allergy");
        } catch (Exception e) {
            e.printStackTrace();

        }
        cat = new ArrayList<Category>();
        // Seeds categories when the query failed or returned no rows, then reads them again, so
        // the spinner and button setup below also runs on the first use.
        if (cursor == null || cursor.getCount() <= 0) {
            // An insert that fails with SQLException is skipped, so a partial seed keeps whichever
            // rows did go in.
            for (int i = 0; i < category.length; i++) {
                try {
                    db.insertValuesCategoryAllergy(category[i]);
                } catch (SQLException e) {
                }
            }
            cursor = db.getValues("Select * from category_allergy");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A row that fails to read is dropped; fillInStackTrace neither prints nor
                // rethrows the exception.
                try {
                    Category category1 = new Category();
                    // Only column 1, the category name, is read.
                    category1.setCategory_name(cursor.getString(1));
                    cat.add(category1);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }
            // When no category name was read, none of the adapters or listeners below are set, so
            // cancel and save do nothing and only the back key returns a result.
            if (cat.size() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < cat.size(); i++) {
                    list.add(cat.get(i).getCategory_name());
                }
                // Only the row count matters here: a non-empty allergy_list is left as it is, an
                // empty one is seeded from the food and beverage arrays.
                Cursor acur = db.getValues("Select * from allergy_list");
                if (acur != null && acur.getCount() > 0) {
                    acur.moveToFirst();
                } else {
                    setSubCategory();
                }
                // Fills the sub-category spinner with food entries to match the category spinner's
                // starting index 0.
                setAllergySpinner(0);
                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, category);
                adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categorySpinner.setAdapter(adp1);

                subCategorySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                // Posting defers registering the listener until after onCreate has returned.
                categorySpinner.post(new Runnable() {
                    public void run() {
                        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                pos = position;
                                // setAllergySpinner swaps the sub-category adapter for indexes 0
                                // and 1; the branches below then set the visibility of the
                                // sub-category spinner, the free-text field, its heading and the
                                // divider for each index.
                                setAllergySpinner(pos);
                                // 3: free-text sub-category, 2: no sub-category
                                if (pos == 3) {
                                    subCategorySpinner.setVisibility(View.GONE);
                                    subCategoryOther.setVisibility(View.VISIBLE);
                                    subcatheading.setVisibility(View.VISIBLE);
                                    imageLine.setVisibility(View.VISIBLE);
                                } else if (pos == 2) {
                                    subCategorySpinner.setVisibility(View.GONE);
                                    subCategoryOther.setVisibility(View.GONE);
                                    subcatheading.setVisibility(View.GONE);
                                    imageLine.setVisibility(View.GONE);
                                } else {
                                    subCategorySpinner.setVisibility(View.VISIBLE);
                                    subCategoryOther.setVisibility(View.GONE);
                                    subcatheading.setVisibility(View.VISIBLE);
                                    imageLine.setVisibility(View.VISIBLE);
                                }
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                });


                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "allergies");
                        // Cancel reports RESULT_OK just as a save does, so the caller cannot tell
                        // them apart by result code or extra.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each click opens a fresh PHRDb connection.
                        db = new PHRDb(getApplicationContext());
                        db.openConnection();
                        try {
                            // With no sub-category, "none" is stored as the sub-category and no
                            // mandatory-field check runs, so an empty reaction is saved as it is.
                            if (pos == 2) {
                                reaction.setBackgroundColor(Color.WHITE);
                                db.insertValuesForAllergies(MainActivity.loggedIn, categorySpinner.getSelectedItem().toString(), "none", reaction.getText().toString(), treatment.getText().toString().trim());
                                subCategorySpinner.setVisibility(View.GONE);
                                subCategoryOther.setVisibility(View.VISIBLE);
                                Toast.makeText(Add_Allergies.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("result", "allergies");
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            } else if (pos == 3) {
                                // Both the typed sub-category and the reaction must be non-empty.
                                // The check compares with "", so text made only of spaces passes.
                                reaction.setBackgroundColor(Color.rgb(100, 98, 78));
                                if (subCategoryOther.getText().toString().equals("") || reaction.getText().toString().equals("")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_Allergies.this);
                                    builder.setCancelable(true);
                                    builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
                                    builder.setInverseBackgroundForced(true);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    if (pos == 2) {

                                        db.insertValuesForAllergies(MainActivity.loggedIn, categorySpinner.getSelectedItem().toString(), "none", reaction.getText().toString(), treatment.getText().toString().trim());
                                        subCategorySpinner.setVisibility(View.GONE);
                                        subCategoryOther.setVisibility(View.VISIBLE);
                                        Toast.makeText(Add_Allergies.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("result", "allergies");
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    } else {
                                        reaction.setBackgroundColor(Color.rgb(100, 98, 78));
                                        // The typed sub-category and the reaction are stored
                                        // untrimmed, while the treatment is trimmed.
                                        db.insertValuesForAllergies(MainActivity.loggedIn, categorySpinner.getSelectedItem().toString(), subCategoryOther.getText().toString(), reaction.getText().toString(), treatment.getText().toString().trim());
                                        subCategorySpinner.setVisibility(View.GONE);
                                        subCategoryOther.setVisibility(View.VISIBLE);
                                        Toast.makeText(Add_Allergies.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("result", "allergies");
                                        setResult(RESULT_OK, returnIntent);
                                        finish();

                                    }
                                }
                            } else {
                                // For indexes 0 and 1 the reaction must be filled in; the
                                // sub-category comes from the spinner's selected item.
                                reaction.setBackgroundColor(Color.rgb(100, 98, 78));
                                if (reaction.getText().toString().equals("") || categorySpinner.getSelectedItem().toString().equals("")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_Allergies.this);
                                    builder.setCancelable(true);
                                    builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
                                    builder.setInverseBackgroundForced(true);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    // This path finishes without showing the saved toast.
                                    db.insertValuesForAllergies(MainActivity.loggedIn, categorySpinner.getSelectedItem().toString(), subCategorySpinner.getSelectedItem().toString(), reaction.getText().toString(), treatment.getText().toString().trim());

                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("result", "allergies");
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the inserts or from reading a spinner's selection
                            // ends up here. It is printed and the connection closed, and the
                            // screen stays open with no result set.
                            e.printStackTrace();
                            db.closeConnection();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the same result as cancel, so leaving by back also reads as RESULT_OK.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "allergies");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Seeds allergy_list from the food and beverage arrays, passing 1 with every entry. Each
     * failing insert is skipped silently.
     */
    void setSubCategory() {
        String[] foods = getResources().getStringArray(R.array.allergy_food);
        String[] beverages = getResources().getStringArray(R.array.allergy_beverages);
        for (int i = 0; i < foods.length; i++) {
            try {
                db.insertValuesAllergySubCategory(foods[i], 1);
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < beverages.length; i++) {
            try {
                db.insertValuesAllergySubCategory(beverages[i], 1);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Chooses the sub-category source for a category index: 0 the food array and 1 the beverage
     * array, both through the my_spinner layout. 2 and 3 only hide the spinner, and any other
     * index leaves it unchanged. Exceptions are swallowed.
     */
    void setAllergySpinner(int pos) {
        try {
            if (pos == 0) {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.allergy_food, R.layout.my_spinner);
                subCategorySpinner.setAdapter(adapter);
            } else if (pos == 1) {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.allergy_beverages, R.layout.my_spinner);
                subCategorySpinner.setAdapter(adapter);
            } else if (pos == 2) {
                subCategorySpinner.setVisibility(View.GONE);
            } else if (pos == 3) {
                subCategorySpinner.setVisibility(View.GONE);

            }
        } catch (Exception e) {
        }
    }
}
