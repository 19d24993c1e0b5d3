package com.nordeza.app.ui.activity

import com.nordeza.app.base.BaseActivity

/**
 * Base of AnswerDetailActivity: a BaseActivity whose members (modelLoader, requestDialog,
 * mContext, launch) the screen and its ReplyClickListener / ZanClickListener use.
 */
abstract class BaseCollActivity : BaseActivity()
