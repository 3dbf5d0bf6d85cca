/*
 * Lists notices from the affiche table newest first, twenty at a time, with a footer button that
 * loads the next page. Rows accumulate in the afficheform list shared by initAfficheList and
 * AfficheAdapter, so each load appends and the adapter is told to refresh. The footer is removed
 * once the list holds every counted row. Tapping a row opens AfficheDetail with its ID, and the
 * new button opens AfficheAdd and finishes this screen.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.AfficheAdapter;
import com.melmera.form.AfficheForm;

import java.util.ArrayList;
import java.util.List;

public class AfficheList extends Activity implements AbsListView.OnScrollListener {

	private ListView listView;
	private List<AfficheForm> afficheform;
	private AfficheAdapter afficheAdapter;
	Button goback,newadd; 
	
	String dir="/data/data/com.melmera.souz/databases";
	/**
	 * pagesize is the page length and tmplab is the row offset of the next query. tmplab grows by
	 * pagesize before each extra page, so the loads fetch rows 0-19, then 20-39, and so on.
	 */
	int pagesize=20,tmplab=0;
	private View moreView;//加载更多页面
	private Button bt;//更多页面按钮
	private ProgressBar pg;
	private int lastVisibleIndex;//最后显示的item的位置
	private Handler handler;//更新ui
	/**
	 * Total row count, read once in onCreate and compared in onScroll to decide when every row is
	 * shown.
	 */
	private int MaxDateNum;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affiche_list);
		
		  listView = (ListView) this.findViewById(R.id.listView1);
		  
        MaxDateNum=getTotalCount();    
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        handler=new Handler();
	
        afficheform = new ArrayList<AfficheForm>();		
	    // initAfficheList appends into the field and returns that same list, so this assignment
	    // keeps the list that the adapter receives below. If the query throws, it returns null
	    // instead.
	    afficheform=initAfficheList();

	                        
        // The footer is added before setAdapter, because older Android versions do not allow
        // addFooterView after an adapter is set.
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);
        bt.setOnClickListener(new View.OnClickListener(){

       	 public void onClick(View v) {
       		 pg.setVisibility(View.VISIBLE);
       		 bt.setVisibility(View.GONE);
            // The Handler was created on the main thread, so this Runnable runs there after a
            // one-second pause while the progress bar shows. The next page is then read, and
            // notifyDataSetChanged redraws the list with the appended rows.
            handler.postDelayed(new Runnable(){
           	            @Override
						public void run() {
		            			tmplab=tmplab+pagesize;
		            			initAfficheList();
		                        bt.setVisibility(View.VISIBLE);
		                        pg.setVisibility(View.GONE);
		                        afficheAdapter.notifyDataSetChanged();		           
					        }
          }, 1000);			
       	}
       });
        
		
    afficheAdapter=new AfficheAdapter(this,afficheform); 
 	afficheAdapter.setmOnClickListener(new View.OnClickListener(){
 	     @Override
 	    public void onClick(View v) { 
 	     	 
 	   switch(v.getId()) 
 	   {    
 	      case  R.id.afficheitem:
 	    	 
           // The clicked item's tag is read as its position in afficheform, the same list the
           // adapter shows, and that entry's id is passed to AfficheDetail.
           int position=(Integer)v.getTag();
           afficheform.get(position);
 	       Intent it = new Intent();  
 	       it.setClass(AfficheList.this,AfficheDetail.class);  

 	       Bundle b=new Bundle(); 	 	      
 	       b.putString("ID",String.valueOf(afficheform.get(position).id)); 	

 	       it.putExtras(b);   	
 	      
 	       AfficheList.this.startActivity(it);
 	       break; 

 	   default:
 		   break;
 	   }
 	
 	   }         })	;  	 
      
       
		listView.setAdapter(afficheAdapter);
 
	  
		   goback=(Button)findViewById(R.id.goback);
		   goback.setOnClickListener(new View.OnClickListener(){
		      public void onClick(View v) {
		    	  AfficheList.this.finish();
		      }  			
		   });   
		  
		   newadd=(Button)findViewById(R.id.newadd);
		   newadd.setOnClickListener(new View.OnClickListener(){
		      public void onClick(View v) {
		    	  Intent it = new Intent();  
		    	  it.setClass(AfficheList.this,AfficheAdd.class);  
		    	  AfficheList.this.startActivity(it);
		    	  AfficheList.this.finish();
		      }  			
		   });    
		   	
	}	
	
	
	/**
	 * Reads one page using SQLite's LIMIT offset,count form; for example, tmplab 20 and pagesize
	 * 20 give limit 20,20. Each row is appended to afficheform rather than to a new list. Returns
	 * that list on success and null if anything throws; the cursor and database are closed either
	 * way.
	 */
	public List  initAfficheList(){
		
	      
	   //打开或创建souz.db数据库
       SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
	   List ls=null;
      
       
       String sql="select * from affiche order by makedate desc limit "+tmplab+","+pagesize+"  ";  
	   Cursor c=null;
	   try{	    		     	                  
		   c=db.rawQuery(sql, null);

	          if (c!=null){
	         
	          while (c.moveToNext()){
	        	AfficheForm cs=new AfficheForm();
	        	cs.setId(c.getString(c.getColumnIndex("ID")));
	        	cs.setAffichetitle(c.getString(c.getColumnIndex("AfficheTitle")));
	        	cs.setIsbrowse(c.getString(c.getColumnIndex("IsBrowse")));
	        	cs.setAffichecontent(c.getString(c.getColumnIndex("AfficheContent")));
	        	cs.setPonderancename(c.getString(c.getColumnIndex("PonderanceName")));
	        	cs.setMakedate(c.getString(c.getColumnIndex("MakeDate")));	        	
	        	afficheform.add(cs);
	        	 }
	         
	            } 
	    	return afficheform; 
	    }catch(Exception e){
	    	e.printStackTrace();
	    	return ls;
	    }finally{
	    	if(c!=null){
	    		c.close();
	      }
	    	
	    	if(db!=null){
	    	   db.close();		
	       }
	    } 		   

	}	
	
	/**
	 * Counts all rows of affiche and parses the single TC value from its text form. Returns 0 on
	 * any exception, in which case onScroll's footer check treats the list as empty.
	 */
	public int  getTotalCount(){

	      
	    //打开或创建souz.db数据库
        SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
 
  
        String sql="select Count(*) as TC from affiche ";
	     Cursor c=null;
	     int tc=0;
     try{	    		     	                  
 	     c=db.rawQuery(sql, null);

 	          if (c!=null && c.moveToFirst()){
 	         
 	          do{
 	            tc=Integer.valueOf(c.getString(c.getColumnIndex("TC")));
 	            
 	            }while (c.moveToNext());
 	          
 	            } 
 	    	return tc; 
 	    }catch(Exception e){
 	    	e.printStackTrace();
 	    	return 0;	
 	    	
 	    }finally{
 	    	if(c!=null){
 	    		c.close();
 	       }
 	    	
 	    	if(db!=null){
 	    	   db.close();		
 	        }
 	    }
	
	}
	
	
	
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;//统计这次最后显示的item的位置
        // totalItemCount includes the footer, so the list is complete when it equals the row count
        // plus one. With 45 notices, after the third page the 45 rows plus the footer give 46, and
        // the footer is removed. With an empty table the footer alone gives 1, so it is removed at
        // once.
        if (totalItemCount == MaxDateNum+1) {
            listView.post(new Runnable() {
                public void run() {
                    listView.removeFooterView(moreView);                     
                }
            });
        }	
    }   
    @Override
     public void onScrollStateChanged(AbsListView view, int scrollState) {
         if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){         
        	 afficheAdapter.getCount();
         }    
     
     }	
	
}
