package business.user;

import javax.ejb.EJB;
import javax.ejb.Startup;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

/**
 * Demo accounts are created whenever this bean is constructed.
 */
@Named("DemoManager")
@ApplicationScoped
@Startup
public class DemoManager {

	@EJB
	PersonManager personManager;

	public DemoManager() {
		runDemos();
	}

	private void runDemos() {
		personManager.demo();
	}
}
