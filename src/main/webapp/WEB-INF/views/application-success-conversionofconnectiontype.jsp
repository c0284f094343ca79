<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html><body>
<h2>${cityName}: acknowledgement</h2>
<p>The application to convert ${waterConnectionDetails.connection.consumerCode}
(${waterConnectionDetails.connection.waterConnectionOwnerInfo[0].owner.name}) to ${connectionType} dated
<fmt:formatDate value="${applicationDate}" pattern="dd/MM/yyyy"/> is received; conversion fee ${feeDetails}.</p>
</body></html>
