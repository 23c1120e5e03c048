/*
 * A HashMap that carries parameters into workflow calls such as the completeWorkitem overload that
 * takes a WFContext. The constructor seeds empty lists under reserved keys. The overriding put and
 * remove reject the performer-selection and notes keys, so those entries are written only by the
 * constructor and setNote through super.put, and changed by addUserSelect. addUserSelect groups
 * user ids by activity in TransitionUsers objects, and addFieldParameterValue appends to a list
 * that is created the first time it is needed.
 */
package ces.workflow.wapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFContext extends HashMap implements Map
{
	private static final long serialVersionUID = 1L;

	public static class TransitionUsers
	{
		private String activityId;

		public TransitionUsers(String activityId)
		{
			this.activityId = activityId;
		}

		/**
		 * The list is public, so callers can add to it directly without going through addUser.
		 */
		public List userList = new ArrayList();

		public String getActivityId()
		{
			return activityId;
		}

		public List getUserList()
		{
			return this.userList;
		}

		public void addUser(String userId)
		{
			// Null ids are dropped silently.
			if (userId != null)
			{
				this.userList.add(userId);
			}
		}
	}

	// ***********************
	// 传递参数时用的key
	// ***********************
	private final String KEY_CREATEUSER = "SYSTEM_CREATEUSER";
	private final String KEY_GRAPH = "SYSTEM_GRAPH";
	private final String KEY_SUMMARY = "SYSTEM_SUMMARY";
	private final String KEY_VALUES = "SYSTEM_VALUES";
	private final String TUSERS = "SYSTEM_TUSERS";
	private final String TNOTES = "SYSTEM_NOTES";
	private final String TLIST = "SYSTEM_TEMPLIST";
	private final String TPERFORM = "SYSTEM_PERFORM";
	private final String KEY_ISMANUAL = "SYSTEM_ISMANUAL";
	private final String TRANSITION_ROOLBACK = "SYSTEM_ROOLBACK";
	private final String KEY_CREATE_FLAG = "SYSTEM_CREATEFLAG";
	private final String KEY_CURRENTUSERID = "SYSTEM_CURRENTUSERID";

	public void setParameterValue(String key, Object value)
	{
		// The key gets a prefix, so setParameterValue("x", v) stores v under PARAMETER_x.
		this.put("PARAMETER_" + key, value);
	}

	/**
	 * 向FIELD传值
	 *
	 * @param object
	 */
	public void addFieldParameterValue(Object object)
	{
		// KEY_VALUES is not a guarded key, so storing the new list through the checked put
		// succeeds.
		List list = (List) this.get(this.KEY_VALUES);
		if (list == null)
		{
			list = new ArrayList();
			this.put(this.KEY_VALUES, list);
		}
		list.add(object);
	}

	/**
	 * @param note
	 *            流转注记
	 */
	public void setNote(String note)
	{
		// super.put is required here because TNOTES is guarded and the overriding put would throw.
		super.put(TNOTES, note);
	}

	/**
	 * @param perform
	 *            流转经办人
	 */
	public void setPerform(String perform)
	{
		// TPERFORM is not guarded, so super.put here behaves the same as put would.
		super.put(TPERFORM, perform);
	}

	public void addUserSelect(String activityId, String userId)
	{
		// Only a null activity id is rejected. A null userId still creates or reuses the
		// activity's entry but adds no user.
		if (activityId == null)
		{
			throw new RuntimeException();
		}
		TransitionUsers tu = null;
		// The list was stored by the constructor, and put and remove refuse this key.
		List list = (List) this.get(TUSERS);
		// tu is reset to null after each mismatch, so when nothing matches the loop ends with tu
		// null. For example, with entries for A and B and a lookup of C, both fail and a new C
		// entry is appended.
		for (int i = 0; i < list.size(); i++)
		{
			tu = (TransitionUsers) list.get(i);
			if (tu.getActivityId().equals(activityId))
			{
				break;
			}
			tu = null;
		}
		if (tu == null)
		{
			tu = new TransitionUsers(activityId);
			list.add(tu);
		}
		tu.addUser(userId);
	}

	public WFContext()
	{
		List list = new ArrayList();
		super.put(TUSERS, list);
		list = new ArrayList();
		super.put(TLIST, list);
	}

	/**
	 * Only these two keys are guarded; callers can overwrite the other reserved keys.
	 */
	private void check(Object key)
	{
		if (TUSERS.equals(key) || TNOTES.equals(key))
		{
			throw new RuntimeException("请不要使用系统关键字！" + key);
		}
	}

	public Object put(Object key, Object value)
	{
		check(key);
		return super.put(key, value);
	}

	public Object remove(Object key)
	{
		check(key);
		return super.remove(key);
	}

	/**
	 * A null argument is ignored and leaves any earlier value in place; otherwise the value goes
	 * through the checked put, which accepts this key.
	 */
	public void setCurrentUserId(String currentUserId)
	{
		if (currentUserId != null)
		{
			this.put(KEY_CURRENTUSERID, currentUserId);
		}
	}

	/**
	 * @param summary
	 *            描述
	 */
	public void setSummary(String summary)
	{
		// As with setCurrentUserId, a null summary leaves any earlier value in place.
		if (summary != null)
		{
			this.put(KEY_SUMMARY, summary);
		}
	}
}
