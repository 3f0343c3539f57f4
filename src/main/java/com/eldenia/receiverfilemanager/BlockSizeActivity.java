/*
 * Shows and edits the download block size. onResume fills the field from the static
 * DownloadFileBlock.BLOCK_SIZE, and closeActivity parses the field and writes the result back
 * there.
 */
package com.eldenia.receiverfilemanager;

import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;

import com.eldenia.communication.DownloadFileBlock;
import com.eldenia.utils.JavadActivity;

public class BlockSizeActivity  extends JavadActivity {

	@Override
	public void closeActivity() {
		final EditText editConfirmValue = (EditText)findViewById(R.id.editBlockSize);
		final String str = editConfirmValue.getText().toString();
		
		int blockSize = 4096;
		
		try {
			blockSize = Integer.parseInt(str);
		} catch (NumberFormatException e) {}
		
		// Text that does not parse keeps the starting value of 4096. Values outside 1..100000 also
		// fall back to 4096, so "0" and "200000" both store 4096.
		if ( (blockSize <= 0) || (blockSize > 100000) ) {
			blockSize = 4096;
		}

		DownloadFileBlock.BLOCK_SIZE = blockSize;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_block_size);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.file_manager);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		final EditText editConfirmValue = (EditText)findViewById(R.id.editBlockSize);
		editConfirmValue.setText(""+DownloadFileBlock.BLOCK_SIZE);
	}
}
