/*
 * Builds one Retrofit RestAdapter per instance and hands out typed proxies for the client,
 * linkman, reservation, negotiation, business, contract and proceeds-plan services. The endpoint
 * and converter are fixed when the constructor runs, so every proxy from one instance shares them.
 */
package com.ralleria.app.api;

import com.ralleria.app.AppContext;
import com.ralleria.app.api.service.BusinessService;
import com.ralleria.app.api.service.ClientService;
import com.ralleria.app.api.service.ContractService;
import com.ralleria.app.api.service.LinkmanService;
import com.ralleria.app.api.service.NegotiationService;
import com.ralleria.app.api.service.ProceedsPlanService;
import com.ralleria.app.api.service.ReservationService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Retrofit adapter for the service interfaces: endpoint ApiUrls.URL_API_HOST_APP (host replaced by
 * the api.url property when set), JSON through the app's Gson, answers as RxJava Observables.
 * Credentials travel as the headers each service method declares.
 */
public class ApiRetrofit {

	private final RestAdapter restAdapter;

	public ApiRetrofit() {
		// ApiHttpClient.apiUrl reads the api.url property only here, so setting it later does not
		// move an adapter that is already built.
		restAdapter = new RestAdapter.Builder()
				.setEndpoint(ApiHttpClient.apiUrl(ApiUrls.URL_API_HOST_APP))
				.setConverter(new GsonConverter(AppContext.gson()))
				.setRequestInterceptor(new RequestInterceptor() {
					@Override
					public void intercept(RequestFacade request) {
						// Runs for every request, so the user agent is worked out anew each time,
						// unlike the loopj client, which sets it once when it is created.
						request.addHeader("User-Agent", ApiClientHelper.getUserAgent(AppContext.instance()));
					}
				})
				.build();
	}

	public ClientService getClientService() {
		// Each getter calls create again, so each call yields a new proxy; a caller may keep one
		// instead of asking for it per request.
		return restAdapter.create(ClientService.class);
	}

	public LinkmanService getLinkmanService() {
		return restAdapter.create(LinkmanService.class);
	}

	public ReservationService getReservationService() {
		return restAdapter.create(ReservationService.class);
	}

	public NegotiationService getNegotiationService() {
		return restAdapter.create(NegotiationService.class);
	}

	public BusinessService getBusinessService() {
		return restAdapter.create(BusinessService.class);
	}

	public ContractService getContractService() {
		return restAdapter.create(ContractService.class);
	}

	public ProceedsPlanService getProceedsPlanService() {
		return restAdapter.create(ProceedsPlanService.class);
	}
}
