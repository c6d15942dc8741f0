/*
 * Hands out one lazily created instance for each remote service interface. Each instance is built
 * through a new ApiRetrofit on first request and kept in a static field for the rest of the
 * process. All seven getters lock the same monitor, so two threads asking at once never build two
 * copies. A slow first build of one service also holds back callers of the others.
 */
package com.ralleria.app.api;

import com.ralleria.app.api.service.BusinessService;
import com.ralleria.app.api.service.ClientService;
import com.ralleria.app.api.service.ContractService;
import com.ralleria.app.api.service.LinkmanService;
import com.ralleria.app.api.service.NegotiationService;
import com.ralleria.app.api.service.ProceedsPlanService;
import com.ralleria.app.api.service.ReservationService;

public class ApiFactory {

	private static ClientService clientService;
	private static LinkmanService linkmanService;
	private static ReservationService reservationService;
	private static NegotiationService negotiationService;
	private static BusinessService businessService;
	private static ContractService contractService;
	private static ProceedsPlanService proceedsPlanService;

	/**
	 * A single lock is shared by every getter. The null check and the assignment must both happen
	 * inside it, or concurrent first calls could each create an instance and overwrite one
	 * another.
	 */
	private static final Object monitor = new Object();

	public static ClientService getClientService() {
		synchronized (monitor) {
			if (clientService == null) {
				// The ApiRetrofit created here is not stored; only the service it produced is
				// kept.
				clientService = new ApiRetrofit().getClientService();
			}
			return clientService;
		}
	}

	public static LinkmanService getLinkmanService() {
		synchronized (monitor) {
			if (linkmanService == null) {
				linkmanService = new ApiRetrofit().getLinkmanService();
			}
			return linkmanService;
		}
	}

	public static ReservationService getReservationService() {
		synchronized (monitor) {
			if (reservationService == null) {
				reservationService = new ApiRetrofit().getReservationService();
			}
			return reservationService;
		}
	}

	public static NegotiationService getNegotiationService() {
		synchronized (monitor) {
			if (negotiationService == null) {
				negotiationService = new ApiRetrofit().getNegotiationService();
			}
			return negotiationService;
		}
	}

	public static BusinessService getBusinessService() {
		synchronized (monitor) {
			if (businessService == null) {
				businessService = new ApiRetrofit().getBusinessService();
			}
			return businessService;
		}
	}

	public static ContractService getContractService() {
		synchronized (monitor) {
			if (contractService == null) {
				contractService = new ApiRetrofit().getContractService();
			}
			return contractService;
		}
	}

	public static ProceedsPlanService getProceedsPlanService() {
		synchronized (monitor) {
			if (proceedsPlanService == null) {
				proceedsPlanService = new ApiRetrofit().getProceedsPlanService();
			}
			return proceedsPlanService;
		}
	}

}
