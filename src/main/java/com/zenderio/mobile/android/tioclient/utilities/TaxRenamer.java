package com.zenderio.mobile.android.tioclient.utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.zenderio.mobile.android.tioclient.library.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class TaxRenamer {
	private XmlResourceParser xml_2;
	private HashMap<String,String> translations;
	
	public TaxRenamer(Context ctx){
		xml_2 = ctx.getResources().getXml(R.xml.tax_names);
		parseData(xml_2);
		xml_2.close();
	}
	
	private void parseData(XmlResourceParser xml){
    	translations = new HashMap<String,String>();
    	try{
	    	xml_2.next();

			while (xml_2.getEventType() != XmlPullParser.END_DOCUMENT) {   
				if(xml_2.getEventType() == XmlPullParser.START_TAG  ){  	
					if(xml_2.getName().equals("name") ){
						// Each name tag's first attribute is the key and its second the
						// replacement, by position rather than name; a later duplicate key
						// overwrites.
						translations.put(xml_2.getAttributeValue(0).trim(), xml_2.getAttributeValue(1).trim());
						Log.i("Added a key",xml_2.getAttributeValue(0).trim() + " " + xml_2.getAttributeValue(1).trim());
					}
				}
				xml_2.next();
			}
		}catch(Exception e){

		}
    }
	
	public String parse(String taxName){
		// Matching trims the input, but an unmatched name is returned untrimmed.
		if (translations.containsKey(taxName.trim())){
			return translations.get(taxName.trim());
		}else{
			return taxName;
		}
	}
	
}
