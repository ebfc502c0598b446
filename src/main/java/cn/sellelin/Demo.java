/*
 * Shows a full-screen, portrait activity with five stacked buttons, each starting a purchase
 * through the billing library's GameInterface. A click reads a pay code by its 1-based line number
 * from a text file on external storage, then passes it to doBilling along with one shared
 * callback. That callback overwrites a second file with the current time in seconds and shows a
 * toast naming the pay code. initializeApp runs in onCreate before any button exists, and again
 * each time the back key is pressed.
 */
package cn.sellelin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Demo extends Activity {

	/**
	 * Reads every line of __index__.log into a list and returns the line at position key, counting
	 * from 1. Example: with a five-line file, key 3 returns the third line and key 6 returns the
	 * empty string. A missing or unreadable file leaves the list empty, so every key from 1 up
	 * yields the empty string. Callers pass 1 to 5.
	 */
	private String getBillingIndex(int key) {
		String res = "" ;
		
		File file = new File("/mnt/sdcard", "__index__.log");
	    BufferedReader reader = null;
	    List<String> codes = new ArrayList<String>() ;
	    try {
	      reader = new BufferedReader(new FileReader(file));
	      String text = null;
	      while ((text = reader.readLine()) != null) {
	    	  codes.add(text) ;
	      }
	    } catch (IOException e) {
	      e.printStackTrace();
	    }finally{
			// Closing in finally releases the file even when reading fails partway; lines read
			// before the failure stay in the list.
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    
	    // The test is against size rather than size minus one because key is 1-based: key equal to
	    // size picks the last line.
	    if(key > codes.size()) return res ;
	    else res = codes.get(key-1) ;
	    
	    return res;
	}
	
	/**
	 * Overwrites __tag__.log (append flag false) with one line holding the current epoch time in
	 * whole seconds; dividing milliseconds by 1000 truncates, so 1999 ms becomes 1.
	 */
	private void writeLogToFile() {
		File file = new File("/mnt/sdcard", "__tag__.log");
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file, false));
			writer.write(String.valueOf(new Date().getTime() / 1000)) ;
			writer.newLine() ;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        new Build();

        GameInterface.initializeApp(this);
      
        // One callback object serves all five buttons; onResult builds the message from payCode,
        // writes the timestamp file, then shows the toast on this activity.
        GameInterface.IPayCallback payResultListener = new GameInterface.IPayCallback(){

			@Override
			public void onResult(int resultCode, String payCode, Object obj) {
				
				String str = "购买道具：[" + payCode + "] 成功！";
				writeLogToFile() ;
				
				Toast.makeText(Demo.this, str, Toast.LENGTH_SHORT).show();
			}
        	
        };
        
        //设置无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
   
        //设置全屏
        Window myWindow =this.getWindow();  
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
  
        //屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A translucent pixel format lets the window be composited with alpha.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        // Buttons are sized from the display: each spans the full width and one fifth of the
        // height, so the five fill the screen. Example: a 1280-pixel-tall display gives 256-pixel
        // buttons.
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int width = dm.widthPixels;  
        int height = dm.heightPixels;
        
        LinearLayout layout = new LinearLayout(this) ;
        layout.setOrientation(LinearLayout.VERTICAL) ;
           
            // The five buttons differ only in label and in the line number passed to
            // getBillingIndex, 1 through 5.
            Button btn1 = new Button(Demo.this);
            btn1.setText("Button 1");
            btn1.setWidth(width);
            btn1.setHeight(height / 5);
            btn1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String index = getBillingIndex(1);
		    // index 为支付点
                    GameInterface.doBilling(Demo.this, true, false, index, null, payResultListener);
                } 
            });
            layout.addView(btn1);
            
     
            Button btn2 = new Button(Demo.this);
            btn2.setText("Button 2");
            btn2.setWidth(width);
            btn2.setHeight(height / 5);
            btn2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String index = getBillingIndex(2);
                    GameInterface.doBilling(Demo.this, true, false, index, null, payResultListener);
                } 
            });
            layout.addView(btn2);
            
            Button btn3 = new Button(Demo.this);
            btn3.setText("Button 3");
            btn3.setWidth(width);
            btn3.setHeight(height / 5);
            btn3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String index = getBillingIndex(3);
                    GameInterface.doBilling(Demo.this, true, false, index, null, payResultListener);
                } 
            });
            layout.addView(btn3);
            
            Button btn4 = new Button(Demo.this);
            btn4.setText("Button 4");
            btn4.setWidth(width);
            btn4.setHeight(height / 5);
            btn4.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String index = getBillingIndex(4);
                    GameInterface.doBilling(Demo.this, true, false, index, null, payResultListener);
                } 
            });
            layout.addView(btn4);
            
            Button btn5 = new Button(Demo.this);
            btn5.setText("Button 5");
            btn5.setWidth(width);
            btn5.setHeight(height / 5);
            btn5.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String index = getBillingIndex(5);
                    GameInterface.doBilling(Demo.this, true, false, index, null, payResultListener);
                } 
            });
            layout.addView(btn5);
        
            // The whole button column becomes the content view only after the window features and
            // flags above are set.
            setContentView(layout);
        
        
    }
    
  //region onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

      // The back key is consumed: the library is initialized again and true is returned, so the
      // default handling that would finish the activity does not run. Every other key goes to the
      // superclass.
      if(keyCode==KeyEvent.KEYCODE_BACK)
      {
          new Build();
          GameInterface.initializeApp(this);
          return true;
      }
      else
        return super.onKeyDown(keyCode, event);
    }
    //endregion
    
	@Override
	protected void onResume() {
		
		// Portrait orientation is requested again on every resume, before the superclass runs.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onResume();
	}

}
