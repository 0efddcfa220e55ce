/*
 * Shows a fixed list of three order rows, each with a price that plus and minus buttons change on
 * the spot. The activity inflates its layout and attaches an inner BaseAdapter whose price array,
 * seeded with 15 for each row, holds the only state. Nothing is loaded or saved, so prices start
 * at 15 again each time the activity is created.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.moshudriver.R;

public class OrderListActivity extends Activity {

    private ListView my_travle_list;
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list);
        initView();
    }

    private void initView() {
    	
    	my_travle_list = (ListView) findViewById(R.id.my_travle_list);
    	
    	MyAdapter myAdap = new MyAdapter();
    	my_travle_list.setAdapter(myAdap);
    	
    }
 
    public class MyAdapter extends BaseAdapter{  
    	   
        private TextView tv_price;  
        private ImageView iv_price_plus;  
        private ImageView iv_price_reduce;  
        private Integer[] price;
   
        //自定义构造函数  
        public MyAdapter() {  
            super();  
            // One price per row; its length must stay equal to the 3 returned by getCount, since
            // getView indexes it by position.
            price = new Integer[] { 15, 15, 15 };// 动态修改的默认参数，自行替代  
        }  
 
           
        @Override  
        public int getCount() {  
            return 3;  
        }  
 
   
        @Override  
        public Object getItem(int position) {  
            return  null;  
        }  
 
   
        @Override  
        public long getItemId(int position) {  
            return 0;  
        }  
 
   
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            // A new row is inflated on every call without reusing convertView, so each row's
            // listeners capture that row's own view and position.
            View view = View.inflate(getApplicationContext(), R.layout.my_order_cell, null);  
   
            iv_price_reduce = (ImageView) view.findViewById(R.id.iv_price_reduce);  
            iv_price_plus = (ImageView) view.findViewById(R.id.iv_price_plus);  

            iv_price_reduce.setOnClickListener(new View.OnClickListener() {                                    
                @Override  
                public void onClick(View arg0) {  
                	// Looks up the price text inside the clicked row's view; the shared tv_price
                	// field just ends up holding the row clicked last.
                	tv_price = (TextView)  view.findViewById(R.id.tv_price); 
                    tv_price.setText(price[position].toString());  
                    // The decrement stops at 0, so a price never goes negative: from 1 it drops to
                    // 0 and shows 0.0, and further taps leave it at 0.
                    if (price[position] > 0) price[position]--;  
                    // Replaces the text set two lines above with the new value plus a .0 suffix,
                    // e.g. 15 becomes 14.0.
                    tv_price.setText(String.valueOf(price[position]) + ".0");  
                }  
            });  
               
               
            iv_price_plus.setOnClickListener(new View.OnClickListener() {  
                    @Override  
                    public void onClick(View arg0) {  
                    	tv_price = (TextView)  view.findViewById(R.id.tv_price); 
                        tv_price.setText(price[position].toString());  
                        // No upper bound: starting from 15, two taps show 17.0.
                        price[position]++;  
                        tv_price.setText(String.valueOf(price[position]) + ".0");
                    }  
                });  
   
            return view;  
        }  
           
    }  
}
