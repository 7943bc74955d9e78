package app.ui.picker

import android.widget.TextView
import app.R
import e.m.c.f.b_2

class ControlFragment
{
	class SelectCallback(private val type: Int, private val fragment: ControlFragment)
		: b_2
	{
		override fun a()
		{
			getSinglePicker(fragment)?.t()
		}
		
		override fun b(pos: Int, item: String)
		{
			// Types not listed here change no text and only reach the picker call at the end.
			when (type)
			{
				1 -> fragment.rootView?.findViewById<TextView>(R.id.tv_fake)?.text = item
				2 -> fragment.rootView?.findViewById<TextView>(R.id.tv_purpose)?.text = item
				4 -> fragment.rootView?.findViewById<TextView>(R.id.tv_room)?.text = item
				5 -> fragment.rootView?.findViewById<TextView>(R.id.tv_language)?.text = item
				10 ->
				{
					fragment.rootView?.findViewById<TextView>(R.id.tv_school_class)?.text = item
					// pos must index getGrades() in the same order as the picker items; a missing
					// list passes null id and subjects.
					setGradeId(fragment, fragment.getGrades()?.get(pos)?.id)
					setSupportedSubjects(fragment, fragment.getGrades()?.get(pos)?.supportedSubjects)
				}
				100 ->
				{
					fragment.rootView?.findViewById<TextView>(R.id.t1)?.text = item
					// Picking the terminal that is already selected leaves the picker open
					if (getSelectedTerminalPos(fragment) == pos) return
					loadLockConfigStatic(fragment, fragment.getTerminalAdapter()?.u()?.get(pos)?.id)
					loadQuestionConfigStatic(fragment, fragment.getTerminalAdapter()?.u()?.get(pos)?.id)
				}
			}
			// Every pick except re-picking the selected terminal ends here.
			getSinglePicker(fragment)?.t()
		}
	}
}
