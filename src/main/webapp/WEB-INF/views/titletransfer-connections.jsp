<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="w" value="${waterConnectionDetails}"/><c:set var="s" value="${sewerageApplicationDetails}"/>
<c:if test="${not empty w.connection}"><p>Water connection ${w.connection.consumerCode} of
${w.connection.waterConnectionOwnerInfo[0].owner.name}, ${w.connection.address}: ${w.connectionType.name},
${w.usageType.name}, ${w.connectionStatus}</p></c:if>
<c:if test="${not empty s.connection}"><p>Sewerage connection ${s.connection.shscNumber} of
${s.connection.sewerageConnectionOwnerInfo[0].owner.name}, ${s.connection.address}: ${s.connection.status}</p></c:if>
