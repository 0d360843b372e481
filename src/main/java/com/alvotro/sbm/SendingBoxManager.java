/*
 * Keeps one user's pending network requests in two places: a NetRequestDao database and an
 * in-memory CopyOnWriteArrayList, which lets callers iterate while other code adds or removes. The
 * constructor loads the saved requests in ascending id order. Adding and removing change both
 * stores, and lookup checks memory before falling back to the database.
 */
package com.alvotro.sbm;

import android.util.Log;

import com.alvotro.dao.NetRequestDao;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.top;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SendingBoxManager {

	private NetRequestDao db;

	private List<NetRequest> pendingRequests;

	public SendingBoxManager(long uid) {
		db = new NetRequestDao(uid);
		pendingRequests = new CopyOnWriteArrayList<NetRequest>();
		List<NetRequest> data = db.getAll();
		// Sorting by id keeps the reloaded list in ascending id order.
		Collections.sort(data, (a, b) -> a.getId() - b.getId());
		pendingRequests.addAll(data);
	}

	/**
	 * Clears the being-processed flag on every in-memory request, so reloaded requests can be
	 * picked up again.
	 */
	public void initNetRequestList() {
		if (pendingRequests != null && !pendingRequests.isEmpty()) {
			for (NetRequest request : pendingRequests) {
				request.setBeingProcessed(false);
			}
		}
	}

	public NetRequest sendNetRequest(NetRequest request) {
		request.setCancle(false);

		// The request is saved before it is queued, and the log prints its id after the save.
		db.saveBindingId(request);
		Log.d("sendNetRequest", "net request key is " + request.getId());
		pendingRequests.add(request);
		return request;
	}

	public NetRequest updateNetRequest(NetRequest updateRequest) {
		// Only the database row is written; the list is left as it is.
		db.update(updateRequest);
		return updateRequest;
	}

	public NetRequest getNetRequest(int key) {
		NetRequest request;
		if (pendingRequests != null) {
			Iterator<NetRequest> iterator = pendingRequests.iterator();
			while (iterator.hasNext()) {
				NetRequest r = iterator.next();
				if (r.getId() == key) {
					return r;
				}
			}
			// A request missing from memory is read from the database, which may return one that
			// is not in the pending list.
			request = db.getById(key);

			return request;
		}

		request = db.getById(key);
		return request;
	}

	public void removeNetRequest(NetRequest nr) {
		nr.setCancle(true);
		pendingRequests.remove(nr);
		db.deleteById(nr.getId());
	}

	/**
	 * The database row is deleted and sending is restarted even when no request in memory has this
	 * id.
	 */
	public void removeNetRequest(int netRequestId) {
		for (NetRequest netRequest : pendingRequests) {
			if (netRequest.getId() == netRequestId) {
				netRequest.setCancle(true);
				pendingRequests.remove(netRequest);
				break;
			}
		}

		db.deleteById(netRequestId);

		top.netRequestProcessor.startSending();
	}

	public int emptyNetRequests() {
		Log.d("emptyNetRequests", "empty net requests");
		pendingRequests.clear();
		// Returns whatever count db.clear() reports; the list is cleared first.
		return db.clear();
	}

	public List<NetRequest> enumNetRequest() {
		// The live list is returned, not a copy, so callers see later changes.
		return pendingRequests;
	}

}
