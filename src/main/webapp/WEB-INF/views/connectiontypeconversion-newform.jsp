<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<jsp:useBean id="now" class="java.util.Date"/>
<html><body>
<h2>Conversion of ${consumerCode} to metered</h2>
<p style="color:red">${errorMessage}</p>
<p>Owner ${waterConnectionDetails.connection.waterConnectionOwnerInfo[0].owner.name}, ${waterConnectionDetails.connection.address};
${waterConnectionDetails.connectionType.name}, ${waterConnectionDetails.usageType.name}, pipe ${waterConnectionDetails.pipeSize.code}</p>
<form method="post" action="${pageContext.request.contextPath}/application/conversionofconnectiontype/newConversionConnection-create">
<input type="hidden" name="waterConnectionDetails.connection.consumerCode" value="${consumerCode}"/>
<input type="hidden" name="addconnectiontypeconversionfee" value="0"/>
Meter make <input name="meterMake"/> Meter serial number <input name="meterSerialNumber"/> Initial reading <input name="initialReading" value="0"/><br/>
Application date (dd/MM/yyyy) <input name="newapplicationdate" value="<fmt:formatDate value="${now}" pattern="dd/MM/yyyy"/>"/>
Conversion fee <input name="connectiontypeconversionfee"/> Comments <input name="connectionconversiontypecomments"/>
<input type="submit" value="Apply"/>
</form>
</body></html>
