/*
 * Lists the device's audio files and lets the user pick one to preview or send back to the caller.
 * onCreate asks MediaSelectorDomain for the audio, and its callback stores the list and builds one
 * row per file through initList and createItemData. A row click makes that file the only selection
 * and opens an action sheet. "预览" opens the file with ACTION_VIEW. "发送" returns the selection
 * under "files" through ok().
 */
package com.rentedor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rentedor.R;
import com.rentedor.domain.MediaSelectorDomain;
import com.rentedor.model.MediaModel;
import com.rentedor.util.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 预览所有的 音频
 * */
public class AudioSelectorActivity extends FragmentActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
	private ListView lvAudio;

	/**
	 * Kept in the same order as data_list, so the position of a clicked row indexes straight into
	 * this list.
	 */
	private List<MediaModel> mAudios;
	private MediaSelectorDomain photoSelectorDomain;
	private SimpleAdapter sim_adapter;
	private List<Map<String, Object>> data_list;

	/**
	 * Holds at most one entry, because each row click clears the list before adding. The back
	 * button clears it so that ok() reports a cancel.
	 */
	private  ArrayList<MediaModel> selected;

	private PhotoSelectorActivity.OnAudioListener mAudioLis=new PhotoSelectorActivity.OnAudioListener() {
		@Override
		public void onAudioLoaded(List<MediaModel> data) {
			mAudios = data;
			initList(data);
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioselector);
        selected = new ArrayList<MediaModel>();

        findViewById(R.id.bv_back_lh).setOnClickListener(this);
        
        lvAudio=findViewById(R.id.lv_audio);
        photoSelectorDomain = new MediaSelectorDomain(getApplicationContext());
        photoSelectorDomain.getAudio(mAudioLis);
	}

	/*
	* 显示 音频列表
	*/
    private void initList(List<MediaModel> audios){
    	//生成动态数组，加入数据
		String[] from={"name","size","date"};
    	// Each key in from fills the view at the same index in to, so the two arrays must stay the
    	// same length and order.
    	int[] to={R.id.tv_name,R.id.tv_size,R.id.tv_date};
    	
    	data_list = new ArrayList<Map<String, Object>>();     
        for (MediaModel m : audios) {  
		    createItemData(m);
		}  
        
        //生成适配器的Item和动态数组对应的元素
    	sim_adapter = new SimpleAdapter(this,data_list,R.layout.layout_audio,from,to);
    	//添加并且显示
    	lvAudio.setAdapter(sim_adapter);
    	
    	lvAudio.setOnItemClickListener(new  AdapterView.OnItemClickListener () { 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	          	// Uses mAudios rather than the adapter's map, because the row map keeps only
	          	// display strings and the model is needed for its path and MIME type.
	          	MediaModel m=mAudios.get(position);

	          	selected.clear();
	          	selected.add(m);
	          	showActionSheet();
            }
		});
    	
    }
    
    private void createItemData(MediaModel model){
    	String aPath = model.getmAudio().getOriginalPath();
    	// Takes the text after the last '/'. With no '/' present, lastIndexOf gives -1, so the
    	// whole path is used.
    	String fileName=aPath.substring(aPath.lastIndexOf("/")+1, aPath.length());
    	
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("name", fileName);
    	
    	map.put("size", getSizeString(model.getmAudio().getSize()));
    	
    	// The date-added value is read as seconds and multiplied by 1000L for the millisecond
    	// timestamp that DateFormat expects. A non-numeric string makes parseInt throw
    	// NumberFormatException.
    	long ftime = Integer.parseInt(model.getmAudio().getDateAdded())* 1000L;
		String fdate = DateFormat.format("MM-dd kk:mm",ftime).toString();
		map.put("date", fdate);
		
		data_list.add(map);
    }
    
    /**文件大小转换*/
    String getSizeString(String sizeStr){
    	String addStr="K";
    	// The size string is in bytes and is shown in K, or in M once it reaches 1024 K. For
    	// example, "3145728" gives 3072 K, which becomes 3.0M, and "1500" gives 1.46484375 K.
    	float isize = Integer.parseInt(sizeStr);
    	float fsize=isize/1024;
    	if(fsize>=1024){
    		fsize=fsize/1024;
    		addStr="M";
    	}
    	// Rounds to two decimals. 1.46484375 × 100 = 146.48, which rounds to 146, so the result is
    	// 1.46K.
    	float f1 = Math.round(fsize*100);
		float f2 = f1/100;
		String fStr = f2+addStr;
		return fStr;
    }

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.bv_back_lh){
			selected.clear();
			ok();
		}
	}

	private void ok() {
		if (selected.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
		
			Bundle bundle = new Bundle();
			bundle.putSerializable("files", selected);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	public void showActionSheet() {
		setTheme(R.style.ActionSheetStyleIOS7);//set dialog theme
    	ActionSheet.createBuilder(this, getSupportFragmentManager())
    	.setCancelButtonTitle("取消")
    	.setOtherButtonTitles("预览","发送")
    	.setCancelableOnTouchOutside(true)
    	.setListener(this).show();
    }

    @Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first "other" button, "预览", and index 1 is "发送". The cancel button does
		// not reach this method.
		switch (index) {
		case 0:
			MediaModel audioModel = selected.get(0);

			File file = new File(audioModel.getmAudio().getOriginalPath());
			Uri uri = Uri.fromFile(file);
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setDataAndType(uri, audioModel.getmAudio().getMime());
			startActivity(it);
			break;
		case 1:
			ok();
			break;
		}		
	}
}
