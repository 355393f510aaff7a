/*
 * Hosts the chat screen by adding a ChatFragment into the container view; the fragment reads its
 * configuration from this activity's intent and hands results back through setResult.
 */
package com.en.botsdk.ui

import android.os.Bundle
import com.en.botsdk.R
import com.en.botsdk.activity.BaseActivity

class ChatActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_bot_container)
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null)
			supportFragmentManager.beginTransaction()
				.add(R.id.container, ChatFragment())
				.commit()
	}
}
