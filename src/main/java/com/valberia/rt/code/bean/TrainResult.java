/*
 * Serializable result of one training session, with the same fields as CaseData apart from the
 * record number and date-time parts. Counts, score, mode and impedance are ints; targets, measured
 * amounts and duration are strings that start as "". Every field is public and has a getter and
 * setter that copy values with no checks, and no serialVersionUID is declared, so changing fields
 * changes the derived one.
 */
package com.valberia.rt.code.bean;

import java.io.Serializable;

public class TrainResult implements Serializable {
		/**
		 * trainMode starts at 2, matching CaseData and TrainParams; the other ints start at 0.
		 */
		public int trainMode = 2,//训练模式
				targetTrainingNumber = 0,//目标训练圈数
				impedanceLevel = 0;//阻抗数值
		/**
		 * These targets are strings, while TrainParams holds its targets as ints.
		 */
		public String targetCapacity = "",//目标容量
				targetFlow = "";//目标流量
		public int trainScore = 0,//训练分数
				finishTrainingNumber = 0;//完成训练圈数
		public String maxCapacity = "",//最大容量
				aveCapacity = "",//平均容量
				maxFlow = "",//最大流量
				aveFlow = "",//平均流量
				maxPower = "",//最大功率
				avePower = "",//平均功率
				maxPressure = "",//最大压力
				avePressure = "",//平均压力
				totalEnergy = "",//累计能量
				trainDuration = "";//训练时长

		/**
		 * Getters return the public fields as stored, so an unset string reads as "".
		 */
		public String getAveCapacity() {
			return aveCapacity;
		}

		public String getAveFlow() {
			return aveFlow;
		}

		public String getAvePower() {
			return avePower;
		}

		public String getAvePressure() {
			return avePressure;
		}



		public int getFinishTrainingNumber() {
			return finishTrainingNumber;
		}

		public int getImpedanceLevel() {
			return impedanceLevel;
		}

		public String getMaxCapacity() {
			return maxCapacity;
		}

		public String getMaxFlow() {
			return maxFlow;
		}

		public String getMaxPower() {
			return maxPower;
		}

		public String getMaxPressure() {
			return maxPressure;
		}

		public String getTargetCapacity() {
			return targetCapacity;
		}

		public String getTargetFlow() {
			return targetFlow;
		}

		public int getTargetTrainingNumber() {
			return targetTrainingNumber;
		}

		public String getTotalEnergy() {
			return totalEnergy;
		}


		public String getTrainDuration() {
			return trainDuration;
		}

		public int getTrainMode() {
			return trainMode;
		}

		public int getTrainScore() {
			return trainScore;
		}




	/**
	 * Setters store null as given, replacing the "" default.
	 */
	public void setAveCapacity(String aveCapacity) {
		this.aveCapacity = aveCapacity;
	}

	public void setAveFlow(String aveFlow) {
		this.aveFlow = aveFlow;
	}

	public void setAvePower(String avePower) {
		this.avePower = avePower;
	}

	public void setAvePressure(String avePressure) {
		this.avePressure = avePressure;
	}



	public void setFinishTrainingNumber(int finishTrainingNumber) {
		this.finishTrainingNumber = finishTrainingNumber;
	}

	public void setImpedanceLevel(int impedanceLevel) {
		this.impedanceLevel = impedanceLevel;
	}

	public void setMaxCapacity(String maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	public void setMaxFlow(String maxFlow) {
		this.maxFlow = maxFlow;
	}

	public void setMaxPower(String maxPower) {
		this.maxPower = maxPower;
	}

	public void setMaxPressure(String maxPressure) {
		this.maxPressure = maxPressure;
	}

	public void setTargetCapacity(String targetCapacity) {
		this.targetCapacity = targetCapacity;
	}

	public void setTargetFlow(String targetFlow) {
		this.targetFlow = targetFlow;
	}

	public void setTargetTrainingNumber(int targetTrainingNumber) {
		this.targetTrainingNumber = targetTrainingNumber;
	}

	public void setTotalEnergy(String totalEnergy) {
		this.totalEnergy = totalEnergy;
	}


	public void setTrainDuration(String trainDuration) {
		this.trainDuration = trainDuration;
	}

	public void setTrainMode(int trainMode) {
		this.trainMode = trainMode;
	}


	public void setTrainScore(int trainScore) {
		this.trainScore = trainScore;
	}

}
