/*
 * Registers this device with the auth service using the user's credentials, and reports whether
 * the service accepted it.
 */
package unnamed;

public class RegistrationHandler extends AbstractHandler<RegistrationRequest, RegistrationResponse> {

    private final AuthManager registrationService;

    public RegistrationHandler(Database database, AuthManager registrationService) {
        this.registrationService = registrationService;
    }

    @Override
    public RegistrationResponse handle(RegistrationRequest request) {

        DeviceRegistration registration = new DeviceRegistration();
        // The farm and device guids must be set on the request, because toString is called on
        // them. They are sent as strings.
        registration.setDeviceGuid(request.getDeviceGuid().toString());
        registration.setDeviceName(request.getDeviceName());
        registration.setDevicePin(request.getDeviceModel());
        registration.setFarmGuid(request.getFarmGuid().toString());

        // The service's boolean is returned unchanged. Anything it throws is not caught here and
        // reaches the caller.
        boolean result = registrationService.registerDevice(request.getUsername(), request.getPassword(), registration);

        RegistrationResponse registrationResponse = new RegistrationResponse();
        registrationResponse.setSuccess(result);
        return registrationResponse;
    }
}
