<html><body>
<h2>Connection ${waterConnectionDetails.connection.consumerCode}</h2>
<p>Owner ${waterConnectionDetails.connection.waterConnectionOwnerInfo[0].owner.name}, ${waterConnectionDetails.connection.address}</p>
<p>${connectionType}, ${waterConnectionDetails.usageType.name}, ${waterConnectionDetails.category.name}, pipe ${waterConnectionDetails.pipeSize.code};
${waterConnectionDetails.applicationType.name} ${waterConnectionDetails.applicationNumber}, ${waterConnectionDetails.connectionStatus}</p>
<a href="${pageContext.request.contextPath}/application/conversionofconnectiontype">Search</a>
</body></html>
