package com.zenderio.mobile.android.tioclient.ui.migrateAccount;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the programs the user can migrate from: the program name, with the user's identifier
 * in that program below it.
 */
public class AlternateAccountsAdapter extends ArrayAdapter<AlternatePrograms> {

  public AlternateAccountsAdapter(Activity context, ArrayList<AlternatePrograms> programs) {
    super(context, android.R.layout.simple_list_item_2, android.R.id.text1, programs);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The ArrayAdapter inflates or reuses the two-line row and puts the item's toString() in
    // text1. Both lines are then overwritten with the program's fields.
    View row = super.getView(position, convertView, parent);
    AlternatePrograms program = getItem(position);
    ((TextView) row.findViewById(android.R.id.text1)).setText(program.program_name);
    ((TextView) row.findViewById(android.R.id.text2)).setText(program.identifier_value);
    return row;
  }
}
