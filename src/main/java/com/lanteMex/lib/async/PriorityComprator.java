/*
 * Orders runnables for a priority-sorted queue. Nulls sort first, and two PriorityFutureTask
 * values sort by ascending priority field. Any other pair compares as equal.
 */
package com.lanteMex.lib.async;

import java.util.Comparator;

public class PriorityComprator implements Comparator<Runnable> {

	@Override
	public int compare(Runnable arg0, Runnable arg1) {
		int result = 0;
		if (arg0 == null && arg1 == null) {
			result = 0;
		} else if (arg0 == null) {
			result = -1;
		} else if (arg1 == null) {
			result = 1;
		} else if (arg0 instanceof PriorityFutureTask
				&& arg1 instanceof PriorityFutureTask) {
			PriorityFutureTask<?> pft0 = (PriorityFutureTask<?>) arg0;
			PriorityFutureTask<?> pft1 = (PriorityFutureTask<?>) arg1;
			if (pft0.priority > pft1.priority) {// 优先级高的，后执行
				result = 1;
			}else if(pft0.priority < pft1.priority){
				result = -1;
			}else{
				result=0;
			}
		}
		return result;
	}

}
