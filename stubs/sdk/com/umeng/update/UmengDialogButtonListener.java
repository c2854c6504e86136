// Stand-in for Umeng's UmengDialogButtonListener (update service): told which button closed the update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
