<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<h2>Title transfer application</h2>
<c:set var="w" value="${waterConnectionDetailsTitleTransfer}"/><c:set var="s" value="${sewerageApplicationDetailsTitleTransfer}"/>
<c:if test="${not empty w}"><p>Water application ${w.applicationNumber} of connection ${w.connectionDetails.connection.consumerCode},
receipt ${w.receiptnumber}: ${w.status.description}.
<a href="${pageContext.request.contextPath}/search/changeoftitlesearch/generatebilltitletransfer/${w.applicationNumber}">Title transfer fee</a>
<a href="${pageContext.request.contextPath}/application/updatetitletransfer/${w.applicationNumber}">The application</a></p></c:if>
<c:if test="${not empty s}"><p>Sewerage application ${s.applicationNumber} of connection ${s.connectionDetails.connection.shscNumber},
receipt ${s.receiptnumber}: ${s.status.description}.</p></c:if>
<p>With ${approverName} ${nextDesign}. Documents:
<c:forEach items="${applicationDocList}" var="d"><c:forEach items="${d.supportDocs}" var="f">${f.fileName} </c:forEach></c:forEach></p>
<p>${cityName}</p>
</body></html>
