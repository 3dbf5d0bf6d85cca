/*
 * Shows one notice, read from souz.db by the ID extra that AfficheList passes in, and marks it as
 * read by setting IsBrowse to 1 once the fields are filled.
 */
package com.melmera.souz;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class AfficheDetail extends Activity {

	private ListView listView;
	Button goback,newadd;
	
	String dir="/data/data/com.melmera.souz/databases";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affiche_detail);
		
        // Expects the starting Intent to carry extras with an ID string; without extras,
        // getExtras() returns null and this line throws.
        String id=getIntent().getExtras().getString("ID");

		getAfficheDetail(id);

		
		   goback=(Button)findViewById(R.id.goback);
		   goback.setOnClickListener(new View.OnClickListener(){
		      public void onClick(View v) {
		    	  AfficheDetail.this.finish();
		      }  			
		   });
		
	}
	
	public void getAfficheDetail(String id){
	    listView = (ListView) this.findViewById(R.id.listView1);
	   
      //打开或创建souz.db数据库
        SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
        String sql="select * from affiche where ID=? ";  
        String sql1="update affiche set IsBrowse=1 where ID=? ";  
        
        String parms[]={id};   	
	    Cursor c=null;
	    try{	    	
	    c=db.rawQuery(sql, parms);
	    // If several rows matched, each pass would overwrite the same views and the last row would
	    // be the one shown. With no match, the layout keeps its own text.
	    if( c.moveToFirst()){ 	          	
            do{       	
           TextView affichetitle = (TextView)this.findViewById(R.id.affichetitle);       	
           affichetitle.setText(c.getString(c.getColumnIndex("AfficheTitle")));  

           TextView affichecontent = (TextView)this.findViewById(R.id.affichecontent);       	
           affichecontent.setText(c.getString(c.getColumnIndex("AfficheContent")));  	
           
        
           TextView makename = (TextView)this.findViewById(R.id.makename);       	
           makename.setText(c.getString(c.getColumnIndex("MakeName")));  	
           TextView ponderancename = (TextView)this.findViewById(R.id.ponderancename);       	
           ponderancename.setText(c.getString(c.getColumnIndex("PonderanceName")));           
           TextView makedate = (TextView)this.findViewById(R.id.makedate);       	
           makedate.setText(c.getString(c.getColumnIndex("MakeDate"))); 
           
        	
            }while(c.moveToNext());   	
            }	             
	     // Runs after the read whether or not a row was found, and an unknown ID updates nothing.
	     // If the query throws, the catch skips this update and the notice stays unread.
	     db.execSQL(sql1, parms);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	if(c!=null){
	    		c.close();
	       }
	    	
	    	if(db!=null){
	    	   db.close();		
	        }
	    }
	
	
	}

}
