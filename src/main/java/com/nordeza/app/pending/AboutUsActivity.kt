// Branch-only placeholder (issue 10): the real ui/activity/AboutUsActivity.kt belongs to another issue and is
// still left out of the build; MyApplyActivity/AdvUtils only need the class to start it. Delete this
// file when the real one comes into the build.
package com.nordeza.app.ui.activity

class AboutUsActivity : androidx.appcompat.app.AppCompatActivity()
